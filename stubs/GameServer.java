import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the game server the in-game client (GameClient) connects to: TCP on 127.0.0.1:9090.
 * It keeps the players (one per connection), the mobs and a marker of map "1", moves them by a
 * simple tick, checks and passes on the players' steps. Commands 1..99 are handled here, the rest by
 * GameServerForms.
 *
 * Frame, both ways: short command, int body length, body (PacketBuffer form: big-endian ints,
 * writeUTF strings). Client to server: 1 enter (name, token), 2 step (x, y), 3 change map
 * (target map, x, y). Server to client: 1 player (id, name, money, x, y), 2 map (name, x, y),
 * 3 unit appears (id, type, name, attitude, x, y), 4 unit moves (id, type, x, y), 5 unit hides
 * (id, type), 6 unit leaves (id, type), 7 marker (id, kind, relation, tileX, tileY), 8 marker moves
 * (id, kind, tileX, tileY), 9 message (text), 10 own position set back (x, y).
 */
public class GameServer {
    /** The maps the server holds: name, width and height in pixels, start x and y. */
    static final int[][] MAPS = {{1, 480, 480, 60, 60}};
    static final int TILE = 12;
    /** The longest step a player may take in one move, in pixels. */
    static final int MAX_STEP = 24;
    static final int TICK_MS = 500;

    /** One connected player. */
    public class Session implements Runnable {
        public int playerId;
        public String name;
        public long money;
        public int x, y;
        /** The map the player is on, 0 before entering. */
        public int map;
        final Socket socket;
        final DataOutputStream out;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        /** Sends one frame; a broken connection is closed. */
        public void send(int command, byte[] body) {
            try {
                synchronized (out) {
                    out.writeShort(command);
                    out.writeInt(body.length);
                    out.write(body);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int command = in.readUnsignedShort();
                    int length = in.readInt();
                    if (length < 0 || length > 65536) {
                        break;
                    }
                    byte[] body = new byte[length];
                    in.readFully(body);
                    DataInputStream data = new DataInputStream(new ByteArrayInputStream(body));
                    synchronized (GameServer.this) {
                        if (command < 100) {
                            handle(this, command, data);
                        } else if (map != 0) {
                            GameServerForms.handle(GameServer.this, this, command, data);
                        }
                    }
                }
            } catch (IOException e) {
            }
            close();
            synchronized (GameServer.this) {
                sessions.remove(this);
                if (map != 0) {
                    broadcast(this, 6, packet(playerId, (byte) 3));
                }
            }
        }
    }

    /** A mob of a map; hidden mobs come back after a while elsewhere. */
    static class Mob {
        int id, map, x, y, hiddenTicks;
        String name;
        byte attitude;
    }

    public final List<Session> sessions = new CopyOnWriteArrayList<Session>();
    final List<Mob> mobs = new ArrayList<Mob>();
    /** The map marker (a wandering quest item shown on the minimap): id, map, tileX, tileY. */
    final int[] marker = {900, 1, 10, 10};
    final Random random = new Random(7);
    int nextPlayerId = 1;
    ServerSocket server;
    volatile boolean running = true;

    GameServer() {
        String[] names = {"Волк", "Кабан", "Разбойник", "Торговец"};
        for (int i = 0; i < names.length; i++) {
            Mob mob = new Mob();
            mob.id = 500 + i;
            mob.map = 1;
            mob.name = names[i];
            mob.attitude = (byte) (i == 3 ? 0 : 1);
            mob.x = 100 + 40 * i;
            mob.y = 80 + 20 * i;
            mobs.add(mob);
        }
    }

    public static void main(String[] args) throws Exception {
        start(9090);
        System.out.println("GameServer on 127.0.0.1:9090");
        // the server's threads are daemons: main waits for ever
        Thread.currentThread().join();
    }

    /** Starts the server on the port, with its accept and tick threads (daemons). */
    static GameServer start(int port) throws IOException {
        final GameServer game = new GameServer();
        game.server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread() {
            public void run() {
                while (game.running) {
                    try {
                        Session session = game.new Session(game.server.accept());
                        game.sessions.add(session);
                        Thread reader = new Thread(session);
                        reader.setDaemon(true);
                        reader.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        Thread tick = new Thread() {
            public void run() {
                while (game.running) {
                    try {
                        Thread.sleep(TICK_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    synchronized (game) {
                        game.tick();
                    }
                }
            }
        };
        tick.setDaemon(true);
        tick.start();
        return game;
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException e) {
        }
        for (Session session : sessions) {
            session.close();
        }
    }

    /** A body of ints and strings in PacketBuffer form; Byte values are written as one byte. */
    static byte[] packet(Object... fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Object field : fields) {
                if (field instanceof String) {
                    out.writeUTF((String) field);
                } else if (field instanceof Byte) {
                    out.writeByte((Byte) field);
                } else {
                    out.writeInt(((Number) field).intValue());
                }
            }
        } catch (IOException e) {
        }
        return bytes.toByteArray();
    }

    static int[] mapInfo(int map) {
        for (int[] info : MAPS) {
            if (info[0] == map) {
                return info;
            }
        }
        return null;
    }

    /** Sends to every other player on from's map. */
    void broadcast(Session from, int command, byte[] body) {
        for (Session session : sessions) {
            if (session != from && session.map == from.map) {
                session.send(command, body);
            }
        }
    }

    void handle(Session from, int command, DataInputStream in) throws IOException {
        switch (command) {
            case 1:
                if (from.map != 0) {
                    return;
                }
                from.name = in.readUTF();
                if (from.name.length() == 0) {
                    from.name = "Гость" + nextPlayerId;
                }
                in.readUTF();
                from.playerId = nextPlayerId++;
                from.money = 1000;
                from.send(1, packet(from.playerId, from.name, (int) from.money, 0, 0));
                enterMap(from, 1, -1, -1);
                break;
            case 2: {
                int x = in.readInt();
                int y = in.readInt();
                int[] info = mapInfo(from.map);
                if (info == null) {
                    return;
                }
                if (Math.abs(x - from.x) > MAX_STEP || Math.abs(y - from.y) > MAX_STEP
                        || x < 0 || y < 0 || x >= info[1] || y >= info[2]) {
                    from.send(10, packet(from.x, from.y));
                    return;
                }
                from.x = x;
                from.y = y;
                broadcast(from, 4, packet(from.playerId, (byte) 3, x, y));
                break;
            }
            case 3: {
                int target = in.readInt();
                int x = in.readInt();
                int y = in.readInt();
                if (from.map == 0) {
                    return;
                }
                int[] info = mapInfo(target);
                if (info == null) {
                    // Only map 1 exists: the player comes back to it on the far side of the map
                    // (across for an exit at the left or right edge, else up or down).
                    from.send(9, packet("Карта " + target + " закрыта"));
                    info = mapInfo(from.map);
                    target = from.map;
                    if (x < 2 * TILE || x >= info[1] - 2 * TILE) {
                        x = info[1] - 1 - x;
                    } else {
                        y = info[2] - 1 - y;
                    }
                }
                broadcast(from, 6, packet(from.playerId, (byte) 3));
                enterMap(from, target, x, y);
                break;
            }
            default:
                break;
        }
    }

    /** Puts the player on the map (at its start when x is -1) and sends the map and who is there. */
    void enterMap(Session from, int map, int x, int y) {
        int[] info = mapInfo(map);
        from.map = map;
        from.x = x < 0 ? info[3] : Math.max(0, Math.min(x, info[1] - 1));
        from.y = y < 0 ? info[4] : Math.max(0, Math.min(y, info[2] - 1));
        from.send(2, packet(String.valueOf(map), from.x, from.y));
        for (Mob mob : mobs) {
            if (mob.map == map && mob.hiddenTicks == 0) {
                from.send(3, packet(mob.id, (byte) 2, mob.name, mob.attitude, mob.x, mob.y));
            }
        }
        for (Session other : sessions) {
            if (other != from && other.map == map) {
                from.send(3, packet(other.playerId, (byte) 3, other.name, (byte) 0, other.x, other.y));
            }
        }
        if (marker[1] == map) {
            from.send(7, packet(marker[0], (byte) 2, (byte) 4, marker[2], marker[3]));
        }
        broadcast(from, 3, packet(from.playerId, (byte) 3, from.name, (byte) 0, from.x, from.y));
    }

    /** Sends to every player on the map. */
    void toMap(int map, int command, byte[] body) {
        for (Session session : sessions) {
            if (session.map == map) {
                session.send(command, body);
            }
        }
    }

    /** Mobs wander a step; now and then one hides and later shows up elsewhere; the marker walks. */
    void tick() {
        for (Mob mob : mobs) {
            int[] info = mapInfo(mob.map);
            if (mob.hiddenTicks > 0) {
                if (--mob.hiddenTicks == 0) {
                    mob.x = TILE + random.nextInt(info[1] - 2 * TILE);
                    mob.y = TILE + random.nextInt(info[2] - 2 * TILE);
                    toMap(mob.map, 3, packet(mob.id, (byte) 2, mob.name, mob.attitude, mob.x, mob.y));
                }
            } else if (random.nextInt(40) == 0) {
                mob.hiddenTicks = 20;
                toMap(mob.map, 5, packet(mob.id, (byte) 2));
            } else {
                mob.x = Math.max(0, Math.min(info[1] - 1, mob.x + random.nextInt(2 * TILE + 1) - TILE));
                mob.y = Math.max(0, Math.min(info[2] - 1, mob.y + random.nextInt(2 * TILE + 1) - TILE));
                toMap(mob.map, 4, packet(mob.id, (byte) 2, mob.x, mob.y));
            }
        }
        int[] info = mapInfo(marker[1]);
        marker[2] = Math.max(0, Math.min(info[1] / TILE - 1, marker[2] + random.nextInt(3) - 1));
        marker[3] = Math.max(0, Math.min(info[2] / TILE - 1, marker[3] + random.nextInt(3) - 1));
        toMap(marker[1], 8, packet(marker[0], (byte) 2, marker[2], marker[3]));
    }
}
