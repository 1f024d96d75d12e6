import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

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
    private final OptionsScreen screen;
    private StreamConnection connection;
    private DataOutputStream out;
    /** Received frames not yet handled: each an Object[] {Integer command, byte[] body}. */
    private final Vector incoming = new Vector();
    /** Set when the connection fails or closes; poll reports it once. */
    public boolean closed;
    private boolean reported;

    public GameClient(OptionsScreen screen) {
        this.screen = screen;
    }
    public String defaultChatText;
    public String defaultAccount;
    public String defaultPassword;
    public String defaultNickname;
    public Vector teamMembers;
    public String[] searchFilter;
    public byte[] searchIndexes;
    public boolean searchAvailableOnly;
    public String[] auctionInput;
    public Gang gang;
    public PlayerCharacter player;
    public int pendingAction;
    public TradeOffer tradeOffer;
    public void sendChat(byte p0, String p1, String p2, int p3) { }
    public void updateSignature(byte p0, String p1, byte p2) { }
    public void sendMail(String p0, String p1, String p2) { }
    public void searchItems() { }
    public void register(String[] p0) { }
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
    public void addToBlacklist(String p0) { }
    public void addToComplaints(boolean p0, String p1) { }
    public void addFriend(boolean p0, String p1) { }
    public void reportPlayer(byte p0, int p1, String p2) { }
    public void sendTradeMoney(byte p0, byte p1, long p2, boolean p3) { }
    public void setAdvancedPassword(String p0, String p1, String p2) { }
    public void requestFriendList(byte p0, byte p1) { }
    public int tickCount;
    public int statusBits;
    /** An incoming command >= 100. */
    public void handleForm(int command, PacketBuffer in) { }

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
                    unit = type == 2 ? (Unit) new MobUnit(map, id, name, x, y) : new PlayerCharacter(map, id, name, x, y);
                    unit.attitude = attitude;
                    map.addUnit(unit);
                } else if (!unit.visible) {
                    // a hidden unit comes back at its new place
                    unit.pendingVisible = true;
                }
                unit.moveTo(x, y);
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
                    map.removeUnit(String.valueOf(id));
                } else {
                    map.removeNpc(String.valueOf(id));
                }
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

