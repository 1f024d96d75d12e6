import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

/**
 * Stand-in for the game server's side of the in-game forms: the commands 100..254 that GameServer
 * hands over (GameClient.sendChat ... requestFriendList, Gang.invite, the gang message 254). All
 * state is kept here in memory, per GameServer: friends, blacklists, complaints, reports, GM
 * messages, mailboxes, signatures, teams, gangs, trade offers, visitor registrations, advanced
 * passwords, and the auction items a search is filtered over.
 *
 * Client to server: 100 chat (channel, text, target, target id), 101 signature (action, text,
 * flag), 102 mail (title, recipient, body), 103 search (8 filter strings, 5 index bytes,
 * available only), 104 register (7 strings), 105 blacklist, 106 complaints, 107 friend (each: add,
 * name), 108 report (kind, id, name), 109 trade money (kind, slot, long money, confirm, advanced
 * password), 110 advanced password (account, password, advanced), 111 friend list (page, rows),
 * 112 invite (team, gang name, join code, name), 254 gang message (player id, text).
 * Server to client: 200 chat line (channel, sender id, sender, text), 201 text to show,
 * 202 signature stored (text), 203 mail sent 1/0 and text, 206 friend list (page, total, count,
 * names), 207 trade offer held (long as two ints, text), 208 team (count, names).
 * There is one nation, so the nation channel reaches everyone, like world; region reaches the
 * players on the sender's map within REGION pixels.
 */
public class GameServerForms {
    static final int REGION = 200;
    /** The auction's items: name, level, quality (GameTables.statusTexts index), available, categories. */
    static final Object[][] ITEMS = {
        {"Меч", 10, 0, true, new String[] {"Оборудование", "Оружие"}},
        {"Кираса", 20, 1, true, new String[] {"Оборудование", "Доспехи", "Железо"}},
        {"Кольцо", 30, 2, false, new String[] {"Оборудование", "Аксессуары"}},
        {"Зелье", 1, 0, true, new String[] {"Наркотикам", "Аптека"}},
        {"Шелк", 5, 0, true, new String[] {"Материал", "Ткань"}},
    };
    private static final Map<GameServer, GameServerForms> STATES = new WeakHashMap<GameServer, GameServerForms>();

    static class Gang {
        String name, joinCode, message = "";
        final List<String> members = new ArrayList<String>();
    }

    final Set<String> known = new TreeSet<String>();
    final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
    final Map<String, Set<String>> complaints = new HashMap<String, Set<String>>();
    final List<String> reports = new ArrayList<String>();
    final List<String> gmMessages = new ArrayList<String>();
    /** Mail not yet delivered, by recipient: {from, title, body}. */
    final Map<String, List<String[]>> mailboxes = new HashMap<String, List<String[]>>();
    final Map<String, String> signatures = new HashMap<String, String>();
    final Map<String, List<String>> teams = new HashMap<String, List<String>>();
    final Map<String, Gang> gangs = new HashMap<String, Gang>();
    final Map<String, Long> offers = new HashMap<String, Long>();
    /** Visitor registrations: account to {password, nickname}. */
    final Map<String, String[]> registered = new HashMap<String, String[]>();
    final Map<String, String> advanced = new HashMap<String, String>();

    static GameServerForms of(GameServer server) {
        synchronized (STATES) {
            GameServerForms state = STATES.get(server);
            if (state == null) {
                state = new GameServerForms();
                STATES.put(server, state);
            }
            return state;
        }
    }

    static void handle(GameServer server, GameServer.Session from, int command, DataInputStream body) throws IOException {
        of(server).handle(server, from, command, new Input(body));
    }

    /** The body's fields in order. */
    static class Input {
        final DataInputStream in;
        Input(DataInputStream in) { this.in = in; }
        String s() throws IOException { return in.readUTF(); }
        byte b() throws IOException { return in.readByte(); }
        boolean flag() throws IOException { return in.readBoolean(); }
        int i() throws IOException { return in.readInt(); }
    }

    static void reply(GameServer.Session to, String text) {
        to.send(201, GameServer.packet(text));
    }

    static GameServer.Session online(GameServer server, String name) {
        for (GameServer.Session session : server.sessions) {
            if (session.map != 0 && name.equals(session.name)) {
                return session;
            }
        }
        return null;
    }

    boolean known(GameServer server, String name) {
        return known.contains(name) || online(server, name) != null;
    }

    static Set<String> set(Map<String, Set<String>> sets, String name) {
        Set<String> set = sets.get(name);
        if (set == null) {
            sets.put(name, set = new TreeSet<String>());
        }
        return set;
    }

    static void sendTo(GameServer server, List<String> names, int command, byte[] body) {
        for (String name : names) {
            GameServer.Session session = online(server, name);
            if (session != null) {
                session.send(command, body);
            }
        }
    }

    static byte[] offer(long money, String text) {
        return GameServer.packet((int) (money >>> 32), (int) money, text);
    }

    void handle(GameServer server, GameServer.Session from, int command, Input in) throws IOException {
        known.add(from.name);
        List<String[]> waiting = mailboxes.remove(from.name);
        for (int i = 0; waiting != null && i < waiting.size(); i++) {
            deliver(from, waiting.get(i));
        }
        switch (command) {
            case 100:
                chat(server, from, in.b(), in.s(), in.s());
                break;
            case 101: {
                in.b();
                String text = in.s();
                signatures.put(from.name, text);
                from.send(202, GameServer.packet(text));
                break;
            }
            case 102: {
                String title = in.s(), to = in.s(), text = in.s();
                if (!known(server, to)) {
                    from.send(203, GameServer.packet((byte) 0, "Нет игрока " + to));
                } else if (set(blacklists, to).contains(from.name)) {
                    from.send(203, GameServer.packet((byte) 0, to + " не принимает ваши письма"));
                } else {
                    String[] mail = {from.name, title, text};
                    GameServer.Session session = online(server, to);
                    if (session != null) {
                        deliver(session, mail);
                    } else {
                        if (!mailboxes.containsKey(to)) {
                            mailboxes.put(to, new ArrayList<String[]>());
                        }
                        mailboxes.get(to).add(mail);
                    }
                    from.send(203, GameServer.packet((byte) 1, "Письмо отправлено: " + to));
                }
                break;
            }
            case 103:
                search(from, in);
                break;
            case 104: {
                String account = in.s(), password = in.s(), nickname = in.s();
                boolean taken = false;
                for (String[] entry : registered.values()) {
                    taken |= entry[1].equals(nickname);
                }
                GameServer.Session other = online(server, nickname);
                if (registered.containsKey(account)) {
                    reply(from, "Номер счета " + account + " занят");
                } else if (taken || other != null && other != from) {
                    reply(from, "Имя " + nickname + " занято");
                } else {
                    registered.put(account, new String[] {password, nickname});
                    reply(from, "Регистрация успешна: " + account);
                }
                break;
            }
            case 105:
            case 106:
            case 107: {
                boolean add = in.flag();
                String name = in.s();
                Map<String, Set<String>> list = command == 105 ? blacklists : command == 106 ? complaints : friends;
                String what = command == 105 ? "черном списке" : command == 106 ? "списке жалоб" : "друзьях";
                if (!known(server, name)) {
                    reply(from, "Нет игрока " + name);
                } else if (add && !set(list, from.name).add(name)) {
                    reply(from, name + " уже в " + what);
                } else if (add) {
                    if (command == 105) {
                        set(friends, from.name).remove(name);
                    }
                    reply(from, name + " теперь в " + what);
                } else {
                    set(list, from.name).remove(name);
                    reply(from, name + " больше не в " + what);
                }
                break;
            }
            case 108: {
                byte kind = in.b();
                in.i();
                String name = in.s();
                if (!known(server, name)) {
                    reply(from, "Нет игрока " + name);
                } else {
                    reports.add(from.name + " -> " + name + " (" + kind + ")");
                    reply(from, "Жалоба на " + name + " принята");
                }
                break;
            }
            case 109: {
                in.b();
                in.b();
                long money = in.in.readLong();
                in.flag();
                String password = in.s();
                Long held = offers.get(from.name);
                long now = held == null ? 0 : held;
                String advancedPassword = advanced.get(from.name);
                if (money > from.money) {
                    from.send(207, offer(now, "Недостаточно денег: " + from.money));
                } else if (advancedPassword != null && !advancedPassword.equals(password)) {
                    from.send(207, offer(now, "Неверный старший пароль"));
                } else {
                    offers.put(from.name, money);
                    from.send(207, offer(money, "Предложено: " + money));
                }
                break;
            }
            case 110: {
                String account = in.s(), password = in.s(), adv = in.s();
                String[] entry = registered.get(account);
                if (advanced.containsKey(from.name)) {
                    reply(from, "Старший пароль уже установлен");
                } else if (entry != null && !entry[0].equals(password)) {
                    reply(from, "Неверный пароль");
                } else {
                    advanced.put(from.name, adv);
                    reply(from, "Старший пароль установлен");
                }
                break;
            }
            case 111: {
                byte page = in.b();
                int rows = in.b();
                List<String> names = new ArrayList<String>(set(friends, from.name));
                List<Object> fields = new ArrayList<Object>();
                fields.add(page);
                fields.add(names.size());
                List<String> shown = names.subList(Math.min(names.size(), page * rows), Math.min(names.size(), (page + 1) * rows));
                fields.add(shown.size());
                fields.addAll(shown);
                from.send(206, GameServer.packet(fields.toArray()));
                break;
            }
            case 112:
                invite(server, from, in.flag(), in.s(), in.s(), in.s());
                break;
            case 254: {
                in.i();
                String text = in.s();
                Gang gang = gangs.get(from.name);
                if (gang == null) {
                    reply(from, "Вы не в банде");
                } else {
                    gang.message = text;
                    sendTo(server, gang.members, 200, GameServer.packet((byte) 3, from.playerId, from.name, "Объявление: " + text));
                }
                break;
            }
            default:
                break;
        }
    }

    static void deliver(GameServer.Session to, String[] mail) {
        reply(to, "Письмо от " + mail[0] + " «" + mail[1] + "»: " + mail[2]);
    }

    void chat(GameServer server, GameServer.Session from, byte channel, String text, String target) {
        byte[] line = GameServer.packet(channel, from.playerId, from.name, text);
        if (channel == 1) {
            GameServer.Session to = online(server, target);
            if ("GM".equals(target)) {
                gmMessages.add(from.name + ": " + text);
                reply(from, "Сообщение GM отправлено");
            } else if (to == null) {
                reply(from, "Игрок " + target + " не в сети");
            } else if (set(blacklists, target).contains(from.name)) {
                reply(from, target + " не принимает ваши сообщения");
            } else {
                to.send(200, line);
                if (to != from) {
                    from.send(200, line);
                }
            }
        } else if (channel == 2 || channel == 3) {
            List<String> group = channel == 2 ? teams.get(from.name) : gangs.containsKey(from.name) ? gangs.get(from.name).members : null;
            if (group == null) {
                reply(from, channel == 2 ? "Вы не в команде" : "Вы не в банде");
            } else {
                sendTo(server, group, 200, line);
            }
        } else {
            for (GameServer.Session session : server.sessions) {
                if (session.map != 0 && (channel != 6 || session.map == from.map
                        && Math.abs(session.x - from.x) <= REGION && Math.abs(session.y - from.y) <= REGION)) {
                    session.send(200, line);
                }
            }
        }
    }

    /** The items matching the search form's filter, as a text. */
    static void search(GameServer.Session from, Input in) throws IOException {
        String[] filter = new String[8];
        for (int i = 0; i < filter.length; i++) {
            filter[i] = in.s();
        }
        byte[] indexes = new byte[5];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = in.b();
        }
        boolean availableOnly = in.flag();
        int min = Integer.parseInt(filter[1]), max = Integer.parseInt(filter[2]);
        List<String> found = new ArrayList<String>();
        for (Object[] item : ITEMS) {
            int level = (Integer) item[1];
            String[] path = (String[]) item[4];
            boolean match = ((String) item[0]).toLowerCase().contains(filter[0].toLowerCase())
                    && (min < 0 || level >= min) && (max < 0 || level <= max)
                    && (Integer) item[2] == indexes[4] && (!availableOnly || (Boolean) item[3]);
            for (int k = 0; k < 4; k++) {
                String category = filter[4 + k];
                match &= category.isEmpty() || category.equals("Открыть") || k < path.length && path[k].equals(category);
            }
            if (match) {
                found.add(item[0] + " (" + level + ")");
            }
        }
        reply(from, found.isEmpty() ? "Ничего не найдено" : "Найдено " + found.size() + ": " + String.join(", ", found));
    }

    void invite(GameServer server, GameServer.Session from, boolean team, String gangName, String joinCode, String name) {
        GameServer.Session to = online(server, name);
        if (to == null || to == from) {
            reply(from, "Игрок " + name + " не в сети");
        } else if (team) {
            List<String> members = teams.get(from.name);
            if (teams.containsKey(name)) {
                reply(from, name + " уже в команде");
                return;
            }
            if (members == null) {
                teams.put(from.name, members = new ArrayList<String>());
                members.add(from.name);
            }
            members.add(name);
            teams.put(name, members);
            List<Object> fields = new ArrayList<Object>();
            fields.add(members.size());
            fields.addAll(members);
            sendTo(server, members, 208, GameServer.packet(fields.toArray()));
            sendTo(server, members, 201, GameServer.packet(name + " в команде " + from.name));
        } else {
            Gang gang = gangs.get(from.name);
            if (gangs.containsKey(name)) {
                reply(from, name + " уже в банде");
                return;
            }
            if (gang == null) {
                if (gangName.isEmpty()) {
                    reply(from, "Сначала введите имя банды");
                    return;
                }
                gang = new Gang();
                gang.name = gangName;
                gang.joinCode = joinCode;
                gang.members.add(from.name);
                gangs.put(from.name, gang);
            }
            gang.members.add(name);
            gangs.put(name, gang);
            sendTo(server, gang.members, 201, GameServer.packet(name + " вступил в банду " + gang.name));
        }
    }
}
