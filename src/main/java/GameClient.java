import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;

/**
 * The in-game connection to the game server (ConnectionConfig.url). Frames both ways are a short
 * command, an int body length and the body, a PacketBuffer packet. The reader thread queues the
 * frames it receives; the screen's frame loop hands them out through poll(), so the map is only
 * changed by the frame loop. Commands below 100 (player, map, units) are handled here, the rest
 * by handleForm.
 */
public class GameClient implements Runnable {
    /** Sent: enter the game (user name, session token). */
    public static final int CMD_ENTER = 1;
    /** Sent: the player's new position (x, y). */
    public static final int CMD_MOVE = 2;
    /** Sent: change to a region's target map (map, x, y). */
    public static final int CMD_CHANGE_MAP = 3;
    private final GameScreen screen;
    private StreamConnection connection;
    private DataOutputStream out;
    /** Received frames not yet handled: each an Object[] {Integer command, byte[] body}. */
    private final Vector incoming = new Vector();
    /** Set when the connection fails or closes; poll reports it once. */
    public boolean closed;
    private boolean reported;

    public GameClient(GameScreen screen) {
        this.screen = screen;
    }

    /** Texts the forms start from: the chat text (world, nation, region) and the registration's (16). */
    public String defaultChatText = "";
    public String defaultAccount = "";
    public String defaultPassword = "";
    public String defaultNickname = "";
    /** Names of the player's team, as the server last sent them. */
    public Vector teamMembers = new Vector();
    /** The search form's (9) filter: name, levels, quality, class and three deeper categories. */
    public String[] searchFilter = new String[8];
    /** Selected indexes of the search: class, three deeper categories, quality. */
    public byte[] searchIndexes = new byte[5];
    public boolean searchAvailableOnly;
    /** The sale form's (15) input: start and buyout price (gold, silver, copper), duration, quantity. */
    public String[] auctionInput = new String[8];
    public Gang gang = new Gang(this);
    public PlayerCharacter player;
    /** The menu action whose form is open (its form type); the form resets it once it has sent. */
    public int pendingAction;
    public TradeOffer tradeOffer = new TradeOffer();

    /**
     * Chat (100): channel 1 private to target (targetId: the sender replied to, or 0), 2 team,
     * 3 gang, 4 world, 5 nation, 6 region.
     */
    public void sendChat(byte channel, String text, String target, int targetId) {
        PacketBuffer packet = new PacketBuffer();
        packet.writeByte(channel);
        packet.write(text);
        packet.write(target);
        packet.write(targetId);
        send(100, packet.toBytes());
    }

    /** Signature (101); the reply 202 stores it on the screen and closes the form. */
    public void updateSignature(byte action, String text, byte flag) {
        PacketBuffer packet = new PacketBuffer();
        packet.writeByte(action);
        packet.write(text);
        packet.writeByte(flag);
        send(101, packet.toBytes());
    }

    /** Mail (102); the reply 203 closes the form when the mail was delivered. */
    public void sendMail(String title, String recipient, String body) {
        send(102, strings(new String[] {title, recipient, body}));
    }

    /** Auction search (103) with searchFilter, searchIndexes and searchAvailableOnly. */
    public void searchItems() {
        PacketBuffer packet = new PacketBuffer();
        for (int i = 0; i < searchFilter.length; i++) {
            packet.write(searchFilter[i]);
        }
        for (int i = 0; i < searchIndexes.length; i++) {
            packet.writeByte(searchIndexes[i]);
        }
        packet.writeBoolean(searchAvailableOnly);
        send(103, packet.toBytes());
    }

    /** Visitor registration (104): the seven fields of form 16. */
    public void register(String[] fields) {
        send(104, strings(fields));
    }

    private static byte[] strings(String[] texts) {
        PacketBuffer packet = new PacketBuffer();
        for (int i = 0; i < texts.length; i++) {
            packet.write(texts[i]);
        }
        return packet.toBytes();
    }

    private void sendName(int command, boolean add, String name) {
        PacketBuffer packet = new PacketBuffer();
        packet.writeBoolean(add);
        packet.write(name);
        send(command, packet.toBytes());
    }

    /** Sends one frame; a failed write closes the connection. */
    public void send(int command, byte[] body) {
        try {
            synchronized (this) {
                out.writeShort(command);
                out.writeInt(body.length);
                out.write(body);
                out.flush();
            }
        } catch (Exception e) {
            close();
        }
    }

    /** Blacklist (105). */
    public void addToBlacklist(String name) {
        sendName(105, true, name);
    }

    /** Complaints list (106): add or remove. */
    public void addToComplaints(boolean add, String name) {
        sendName(106, add, name);
    }

    /** Friends (107): add or remove. */
    public void addFriend(boolean add, String name) {
        sendName(107, add, name);
    }

    /** Report on a player (108), by id or, with id 0, by name. */
    public void reportPlayer(byte kind, int id, String name) {
        PacketBuffer packet = new PacketBuffer();
        packet.writeByte(kind);
        packet.write(id);
        packet.write(name);
        send(108, packet.toBytes());
    }

    /**
     * Trade money (109): the offer in copper as a long, with the advanced password entered (form
     * 33). The reply 207 tells the offer the server holds.
     */
    public void sendTradeMoney(byte kind, byte slot, long money, boolean confirm) {
        PacketBuffer packet = new PacketBuffer();
        packet.writeByte(kind);
        packet.writeByte(slot);
        packet.write((int) (money >>> 32));
        packet.write((int) money);
        packet.writeBoolean(confirm);
        packet.write(GameMIDlet.gameState.password);
        send(109, packet.toBytes());
    }

    /** Advanced password setup (110): account, game password, advanced password. */
    public void setAdvancedPassword(String account, String password, String advanced) {
        send(110, strings(new String[] {account, password, advanced}));
    }

    /** Friend list (111): page and rows per page; the reply 206 brings that page. */
    public void requestFriendList(byte page, byte rows) {
        PacketBuffer packet = new PacketBuffer();
        packet.writeByte(page);
        packet.writeByte(rows);
        send(111, packet.toBytes());
    }

    public int tickCount;
    public int statusBits;
    /**
     * Replies to the forms' requests (100..112, 254): 200 chat line (channel, sender id, sender,
     * text), 201 a text to show, 202 signature stored (text), 203 mail sent (1) or refused (0)
     * and a text, 206 friend list (page, total, count, names), 207 the trade offer the server
     * holds (money as two ints, text), 208 team (count, names).
     */
    public void handleForm(int command, PacketBuffer in) {
        switch (command) {
            case 200: {
                byte channel = in.readByte();
                int id = in.readInt();
                String sender = in.readString();
                String text = in.readString();
                if (channel == 1 && id != player.id) {
                    screen.chatTargetId = id;
                    screen.chatTargetName = sender;
                }
                screen.chatLog.addElement(new Object[] {new Byte(channel),
                        GameScreen.CHANNEL_NAMES[channel] + sender + ": " + text});
                if (screen.chatLog.size() > 20) {
                    screen.chatLog.removeElementAt(0);
                }
                screen.refreshChat();
                break;
            }
            case 201:
                screen.showMessage(in.readString(), 2000);
                break;
            case 202:
                screen.signature = in.readString();
                screen.closeForm();
                screen.showMessage("Подпись сохранена", 2000);
                break;
            case 203:
                if (in.readByte() == 1) {
                    screen.composingMail = false;
                    screen.closeForm();
                }
                screen.showMessage(in.readString(), 2000);
                break;
            case 206: {
                byte page = in.readByte();
                int total = in.readInt();
                String[] names = new String[in.readInt()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = in.readString();
                }
                screen.showFriends(page, total, names);
                break;
            }
            case 207: {
                final long money = ((long) in.readInt() << 32) | (in.readInt() & 0xFFFFFFFFL);
                final String text = in.readString();
                // after the money form's command has finished, since it writes moneyInput after sending
                Display.getDisplay(screen.midlet).callSerially(new Runnable() {
                    public void run() {
                        tradeOffer.money = money;
                        screen.moneyInput = new String[] {String.valueOf(money / 10000),
                                String.valueOf(money / 100 % 100), String.valueOf(money % 100)};
                        screen.updateMoney();
                        screen.showMessage(text, 2000);
                    }
                });
                break;
            }
            case 208:
                teamMembers.removeAllElements();
                for (int count = in.readInt(); count > 0; count--) {
                    teamMembers.addElement(in.readString());
                }
                updateParty();
                break;
            default:
                break;
        }
    }

    /** Keeps screen.partyMembers to the keys of the team's players on the map, not one's own. */
    private void updateParty() {
        screen.partyMembers.clear();
        for (Enumeration units = screen.map.players.elements(); units.hasMoreElements();) {
            Unit unit = (Unit) units.nextElement();
            if (unit != player && teamMembers.contains(unit.name)) {
                screen.partyMembers.put(unit.key, unit.name);
            }
        }
    }

    /**
     * Opens the connection to ConnectionConfig.url, starts the reader and sends the enter
     * request. A failure closes the client, and poll reports it.
     */
    public void connect() {
        try {
            connection = (StreamConnection) Connector.open(ConnectionConfig.url);
            out = connection.openDataOutputStream();
            new Thread(this).start();
            PacketBuffer packet = new PacketBuffer();
            packet.writeString(GameData.userName);
            packet.writeString(GameData.sessionToken);
            send(CMD_ENTER, packet.toBytes());
        } catch (Exception e) {
            e.printStackTrace();
            close();
        }
    }

    /** Reader thread: queues every frame until the connection ends. */
    public void run() {
        try {
            DataInputStream in = connection.openDataInputStream();
            while (!closed) {
                int command = in.readUnsignedShort();
                int length = in.readInt();
                if (length < 0 || length > 65536) {
                    break;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                incoming.addElement(new Object[] {new Integer(command), body});
            }
        } catch (Exception e) {
        }
        close();
    }

    public void close() {
        closed = true;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Handles the frames received so far. Returns false once, when the connection has been lost
     * and nothing is left to handle.
     */
    public boolean poll() {
        while (incoming.size() > 0) {
            Object[] frame = (Object[]) incoming.elementAt(0);
            incoming.removeElementAt(0);
            int command = ((Integer) frame[0]).intValue();
            PacketBuffer in = new PacketBuffer();
            in.setData((byte[]) frame[1]);
            try {
                if (command < 100) {
                    handle(command, in);
                } else {
                    handleForm(command, in);
                }
            } catch (RuntimeException e) {
                // a short or malformed packet is dropped
                e.printStackTrace();
            }
        }
        if (closed && !reported) {
            reported = true;
            return false;
        }
        return true;
    }

    /** Commands 1..99 from the game server; see stubs/GameServer.java for the bodies. */
    private void handle(int command, PacketBuffer in) {
        GameMap map = screen.map;
        switch (command) {
            case 1:
                player = new PlayerCharacter(map, in.readInt(), in.readString(), 0, 0);
                player.money = in.readInt();
                player.place(in.readInt(), in.readInt());
                break;
            case 2:
                screen.loadMap(in.readString(), in.readInt(), in.readInt());
                updateParty();
                break;
            case 3: {
                int id = in.readInt();
                byte type = in.readByte();
                String name = in.readString();
                byte attitude = in.readByte();
                int x = in.readInt();
                int y = in.readInt();
                Unit unit = map.getUnit(id, type);
                if (unit == null) {
                    unit = type == 2 ? new MobUnit(map, id, name, x, y) : new PlayerCharacter(map, id, name, x, y);
                    unit.attitude = attitude;
                    map.addUnit(unit);
                } else if (!unit.visible) {
                    // a hidden unit comes back at its new place
                    unit.pendingVisible = true;
                }
                unit.moveTo(x, y);
                updateParty();
                screen.targetsDirty = true;
                break;
            }
            case 4: {
                Unit unit = map.getUnit(in.readInt(), in.readByte());
                if (unit != null) {
                    unit.moveTo(in.readInt(), in.readInt());
                }
                break;
            }
            case 5: {
                Unit unit = map.getUnit(in.readInt(), in.readByte());
                if (unit != null) {
                    unit.visible = false;
                    unit.pendingVisible = false;
                    screen.targetsDirty = true;
                }
                break;
            }
            case 6: {
                int id = in.readInt();
                if (in.readByte() == 2) {
                    map.removeMob(String.valueOf(id));
                } else {
                    map.removePlayer(String.valueOf(id));
                }
                updateParty();
                screen.targetsDirty = true;
                break;
            }
            case 7: {
                UnitMarker marker = new UnitMarker();
                marker.key = String.valueOf(in.readInt());
                marker.kind = in.readByte();
                marker.relation = in.readByte();
                marker.tileX = (short) in.readInt();
                marker.tileY = (short) in.readInt();
                map.addMarker(marker);
                break;
            }
            case 8:
                map.moveMarker(in.readInt(), in.readByte(), (short) in.readInt(), (short) in.readInt());
                break;
            case 9:
                screen.showMessage(in.readString(), 0);
                break;
            case 10:
                screen.movePlayer(in.readInt(), in.readInt(), false);
                break;
            default:
                break;
        }
    }
}

