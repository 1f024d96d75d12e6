import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game screen: entering the game against the game stand-in on 9090, and the
 * units, targeting and faults against a scripted server that sends chosen frames.
 */
public class InGameTest {
    private static GameServer server;
    private GameMIDlet midlet;
    /**
     * Set by the overridden destroyApp, which the last test expects to be called only after a key
     * on the disconnected screen.
     */
    private volatile boolean quit;
    private GameScreen screen;
    private GameScreen other;
    /**
     * The scripted server and its single accepted connection, opened per test and closed
     * afterwards.
     */
    private ServerSocket fake;
    private Socket peer;

    @BeforeClass
    public static void start() throws Exception {
        server = EmulatorSetup.gameServer();
    }

    @Before
    public void newMidlet() throws Exception {
        midlet = new GameMIDlet() {
            protected void destroyApp(boolean unconditional) {
                quit = true;
            }
        };
        // The MIDlet's own main screen is stopped so only the screens built by the tests run
        // frames.
        EmulatorSetup.set(midlet.mainScreen, "running", false);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @After
    public void close() throws Exception {
        for (GameScreen s : new GameScreen[] {screen, other}) {
            if (s != null) {
                s.running = false;
                s.client.close();
            }
        }
        if (fake != null) {
            fake.close();
        }
    }

    /**
     * A screen whose frames the test runs: images load only on a thread that knows the MIDlet,
     * so the screen's own loop is stopped before the server can answer (it waits for the lock).
     */
    private GameScreen open() {
        synchronized (server) {
            GameScreen s = new GameScreen(midlet);
            // From here on frames run only when the test calls frame().
            s.running = false;
            return s;
        }
    }

    /** Runs frames of s until done holds. */
    private static void frames(GameScreen s, Callable<Boolean> done) throws Exception {
        // Up to 300 frames 10 ms apart before the condition must hold.
        for (int i = 0; i < 300 && !done.call(); i++) {
            s.frame();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    private GameScreen enter(String name) throws Exception {
        ConnectionConfig.url = "socket://game.examplesoft.example:9090";
        GameData.userName = name;
        GameScreen s = open();
        frames(s, () -> s.state == GameScreen.PLAYING);
        return s;
    }

    @Test
    public void enteringLoadsTheMapAndTheCameraFollowsTheSteps() throws Exception {
        screen = enter("hero");
        assertSame(screen, GameData.mainCanvas);
        GameMap map = screen.map;
        PlayerCharacter player = map.player;
        assertSame(screen.client.player, player);
        assertEquals("hero", player.name);
        assertEquals(1000, player.money);
        assertEquals("1", map.name);
        assertTrue(map.ready);
        assertEquals(60, player.posX);
        // The server's session for this player is found by id, so the positions the server
        // recorded can be compared with the client's.
        GameServer.Session session = server.sessions.stream().filter(s -> s.playerId == player.id).findFirst().get();
        // the server's mobs and marker arrive
        frames(screen, () -> map.mobs.size() > 0 && map.mobMarkers.size() == 1);
        Unit mob = (Unit) map.mobs.elements().nextElement();
        // Mob ids are offset by 500 from their index in the server's list.
        assertEquals(server.mobs.get(mob.id - 500).name, mob.name);

        screen.keyPressed(-4);
        frames(screen, () -> player.posX >= 150);
        screen.keyReleased(-4);
        screen.keyPressed('8');
        screen.keyReleased('8');
        frames(screen, () -> player.posY == 66 && session.x == player.posX && session.y == 66);
        // The camera follows the player horizontally, with cameraX equal to posX minus half the
        // view width, while cameraY stays 0.
        assertEquals(player.posX - map.viewWidth / 2, map.cameraX);
        assertEquals(0, map.cameraY);

        // a second player appears to the first one and its steps reach it
        other = enter("friend");
        frames(screen, () -> map.players.size() == 2);
        Unit friend = map.getUnit(other.map.player.id, (byte) 3);
        assertEquals("friend", friend.name);
        other.keyPressed(-2);
        other.keyReleased(-2);
        other.frame();
        frames(screen, () -> friend.destY == 66);

        // the exit to map 2 (tiles 38,14-15): the server has only map 1 and sends the player
        // across it
        screen.keyPressed(-2);
        frames(screen, () -> player.posY >= 170);
        screen.keyReleased(-2);
        screen.keyPressed(-4);
        frames(screen, () -> player.posX > 440);
        frames(screen, () -> player.posX < 100);
        screen.keyReleased(-4);
        assertEquals(GameScreen.PLAYING, screen.state);
        // Walking past x 440 sends the player across the map to x 479 - 456 + 6, which is 29.
        assertEquals(479 - 456 + 6, player.posX);
        frames(screen, () -> session.x == player.posX);
    }

    /** A server that accepts one client; frames go out through send. */
    private void enterFake() throws Exception {
        // Port 0 picks a free port on the loopback address, and the client's URL carries that
        // port.
        fake = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        ConnectionConfig.url = "socket://game.examplesoft.example:" + fake.getLocalPort();
        GameData.userName = "solo";
        screen = open();
        // accept blocks until the screen's client connects, whose first frame must be CMD_ENTER
        // with the user name as the body's first UTF string.
        peer = fake.accept();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        assertEquals(GameClient.CMD_ENTER, in.readShort());
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        assertEquals("solo", new DataInputStream(new ByteArrayInputStream(body)).readUTF());
    }

    private void send(int command, Object... fields) throws Exception {
        byte[] body = GameServer.packet(fields);
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        out.writeShort(command);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    private void frames(Callable<Boolean> done) throws Exception {
        frames(screen, done);
    }

    /** The scripted server's player 7 on map 1 at 60, 60; returns the map. */
    private GameMap playing() throws Exception {
        enterFake();
        // Command 1 enters player 7 named solo, and command 2 puts it on map 1 at 60, 60.
        send(1, 7, "solo", 50, 0, 0);
        send(2, "1", 60, 60);
        frames(() -> screen.state == GameScreen.PLAYING);
        return screen.map;
    }

    @Test
    public void aMapThatDoesNotLoadShowsTheFailure() throws Exception {
        enterFake();
        send(1, 7, "solo", 50, 0, 0);
        send(2, "nowhere", 10, 10);
        // Map "nowhere" cannot be loaded, so the screen's state becomes LOAD_FAILED.
        frames(() -> screen.state == GameCanvas.LOAD_FAILED);
        // a key does not walk on a failed map
        screen.keyPressed(-4);
        screen.frame();
        assertEquals(0, screen.client.player.posX);
    }

    @Test
    public void unitsAppearMoveHideAndExpire() throws Exception {
        GameMap map = playing();
        // Command 3 adds a unit (id, kind 2 for a mob or 3 for a player, name, a byte, x, y); 4
        // moves it, 5 hides it and 6 removes a player, while 7 adds and 8 moves a marker.
        send(3, 20, (byte) 2, "Волк", (byte) 1, 90, 60);
        send(3, 21, (byte) 3, "Гость", (byte) 0, 40, 40);
        send(7, 22, (byte) 2, (byte) 4, 3, 3);
        frames(() -> map.mobs.size() == 1 && map.players.size() == 2 && map.mobMarkers.size() == 1);
        Unit wolf = map.getUnit(20, (byte) 2);
        frames(() -> wolf.visible);
        assertEquals(90, wolf.posX);

        send(4, 20, (byte) 2, 96, 60);
        send(8, 22, (byte) 2, 4, 5);
        frames(() -> wolf.posX == 96 && ((UnitMarker) map.mobMarkers.get("22")).tileY == 5);

        send(5, 20, (byte) 2);
        frames(() -> !wolf.visible);
        // A hidden mob is first made invisible and then removed from mobs over later frames.
        frames(() -> map.mobs.isEmpty());

        // the other player hides and comes back elsewhere, then leaves
        Unit guest = map.getUnit(21, (byte) 3);
        send(5, 21, (byte) 3);
        frames(() -> !guest.visible);
        send(3, 21, (byte) 3, "Гость", (byte) 0, 100, 100);
        frames(() -> guest.visible && guest.posX == 100);
        send(6, 21, (byte) 3);
        frames(() -> map.players.size() == 1);
    }

    @Test
    public void targetKeysCycleAndPick() throws Exception {
        GameMap map = playing();
        send(3, 30, (byte) 2, "Кабан", (byte) 1, 100, 60);
        send(3, 31, (byte) 2, "Волк", (byte) 1, 80, 60);
        send(3, 32, (byte) 3, "Друг", (byte) 0, 70, 60);
        frames(() -> map.mobs.size() == 2 && map.getUnit(30, (byte) 2).visible && map.getUnit(32, (byte) 3).visible);

        // Pairs of key and expected target: '1' cycles 32, 31, 30 at x 70, 80 and 100, in the
        // order of their distance from the player at x 60, then returns to the player 7.
        int[] expected = {'1', 32, '1', 31, '1', 30, '1', 7, '7', 32, '3', 7, '5', 31, '0', 31};
        for (int i = 0; i < expected.length; i += 2) {
            screen.keyPressed(expected[i]);
            screen.keyReleased(expected[i]);
            screen.frame();
            assertEquals("key " + (char) expected[i], expected[i + 1], map.targetId);
        }

        // the wolf hides: the target falls back to the player
        send(5, 31, (byte) 2);
        frames(() -> map.targetId == 7);
    }

    @Test
    public void brokenFramesAreDroppedAndALostConnectionIsShown() throws Exception {
        playing();
        // A unit frame holding only an id is dropped without adding unit 40, and the next frame is
        // still read.
        send(3, 40);
        send(3, 41, (byte) 2, "Волк", (byte) 1, 90, 60);
        frames(() -> screen.map.mobs.size() == 1);
        assertNull(screen.map.getUnit(40, (byte) 2));
        // the server puts the player back
        send(10, 30, 40);
        frames(() -> screen.map.player.posX == 30 && screen.map.player.posY == 40);

        // a step goes to the server
        screen.keyPressed(-3);
        screen.keyReleased(-3);
        screen.frame();
        DataInputStream in = new DataInputStream(peer.getInputStream());
        assertEquals(GameClient.CMD_MOVE, in.readShort());
        // The move frame's body is 8 bytes, two ints, whose first is the new x: the step from 30
        // to 24 is 6 pixels.
        assertEquals(8, in.readInt());
        assertEquals(24, in.readInt());

        new DataOutputStream(peer.getOutputStream()).writeShort(3);
        // Four 0xFF bytes give a length of -1, after which the screen shows the lost connection;
        // quit stays false until '5' is pressed, and the player object is kept.
        peer.getOutputStream().write(new byte[] {-1, -1, -1, -1});
        frames(() -> screen.state == GameScreen.DISCONNECTED);
        assertFalse(quit);
        screen.keyPressed('5');
        screen.frame();
        assertTrue(quit);
        assertNotNull(screen.client.player);
    }
}
