import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Start: first start with the intro, the sound and network prompts and the handshake
 * against the login stand-in; a later start from the stored settings; a changed build date; the
 * menu music; the main menu cursor.
 */
public class StartTest {
    private static LoginServer server;
    private MainGameCanvas canvas;

    @BeforeClass
    public static void startServer() throws Exception {
        server = EmulatorSetup.loginServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void stopCanvas() throws Exception {
        if (canvas != null) {
            EmulatorSetup.set(canvas, "running", false);
            canvas.network.stop();
        }
        GameData.music.stop();
    }

    private void start() {
        GameData.refreshPending = false;
        GameMIDlet.loaded = false;
        canvas = new GameMIDlet().mainScreen;
    }

    private int screen() throws Exception {
        return ((Byte) EmulatorSetup.get(canvas, "screenId")).intValue();
    }

    private int cursor() throws Exception {
        return ((Integer) EmulatorSetup.get(canvas, "cursor")).intValue();
    }

    private void waitScreen(int id) throws Exception {
        for (int i = 0; i < 100 && screen() != id; i++) {
            Thread.sleep(50);
        }
        assertEquals(id, screen());
    }

    private void key(int code) throws Exception {
        EmulatorSetup.key(canvas, code);
    }

    /** Waits up to 10 s for the intro to end. */
    private void introEnds() throws Exception {
        for (int i = 0; i < 200 && (Boolean) EmulatorSetup.get(canvas, "introActive"); i++) {
            Thread.sleep(50);
        }
    }

    private static Object player() throws Exception {
        return EmulatorSetup.get(GameData.music, "player");
    }

    /** Waits for the music player to be made (setScreen makes it after switching the screen). */
    private static Object playerMade() throws Exception {
        for (int i = 0; i < 100 && player() == null; i++) {
            Thread.sleep(50);
        }
        return player();
    }

    @Test
    public void firstStartAsksAllPromptsLaterStartReadsTheStore() throws Exception {
        Storage.deleteStore();
        GameData.serverCode = "";
        GameData.wapHomeUrl = "";
        GameData.promoText = "";
        start();
        assertEquals("0001", GameData.serverCode);
        assertEquals("http://wap.portal.example", GameData.wapHomeUrl);
        assertTrue(GameData.promoText.endsWith("wap.portal.example"));
        assertEquals("2009-12-18-00", GameData.buildDate);

        // The intro fades to black before the sound prompt takes a key.
        assertEquals(17, screen());
        key(-6);
        assertTrue((Boolean) EmulatorSetup.get(canvas, "introActive"));
        introEnds();
        assertTrue(((Integer) EmulatorSetup.get(canvas, "introAlpha")).intValue() >= 245);
        key(-6);
        waitScreen(16);
        assertTrue(GameData.soundEnabled);
        key(-7);
        // The handshake gives the user name, then the menu; choice 2 picks the second login host.
        waitScreen(1);
        assertEquals(16, ((Byte) EmulatorSetup.get(canvas, "returnScreen")).intValue());
        assertEquals("login2.examplesoft.example:8080", GameData.loginHost);
        String name = GameData.userName;
        assertFalse(name.equals(""));
        assertNotNull(playerMade());
        canvas.hideNotify();
        assertNull(player());
        canvas.showNotify();
        assertNotNull(player());
        stopCanvas();

        // A later start reads the stored choice and the handshake's name, skips the network prompt
        // and sends no handshake (the stand-in would hand out a new name).
        GameData.userName = "";
        GameData.networkChoice = 0;
        GameData.loginState = 0;
        GameData.buildDate = "";
        GameData.quickStartEnabled = false;
        start();
        assertEquals("2009-12-18-00", GameData.buildDate);
        assertEquals(2, GameData.networkChoice);
        assertEquals(1, GameData.loginState);
        EmulatorSetup.set(canvas, "introAlpha", 250);
        waitScreen(17);
        introEnds();
        key(-7);
        waitScreen(1);
        assertEquals(17, ((Byte) EmulatorSetup.get(canvas, "returnScreen")).intValue());
        assertFalse(GameData.soundEnabled);
        assertNull(player());
        assertEquals("login2.examplesoft.example:8080", GameData.loginHost);
        assertEquals(2, GameData.loginState);
        assertEquals(name, GameData.userName);

        // Cursor: direction and number keys, wrapping both ways over the six entries.
        int[][] moves = {{-1, 5}, {0x36, 0}, {0x34, 5}, {-2, 0}, {-4, 1}, {0x38, 2}, {-3, 1}, {0x32, 0}};
        for (int[] move : moves) {
            key(move[0]);
            assertEquals(move[1], cursor());
        }
        // Quick start (entry 2) does nothing without a saved account.
        key(-2);
        key(-2);
        key(-5);
        assertEquals(1, screen());
        stopCanvas();

        // A changed build date: the stored settings are cleared and the network prompt is due again.
        GameData.buildDate = "2009-01-01-00";
        GameData.slotNames[0] = "old";
        Storage.saveSettings();
        start();
        assertFalse(Storage.hasSettings());
        assertEquals("", GameData.slotNames[0]);
        assertEquals(0, GameData.networkChoice);
        Storage.init();
        assertEquals("2009-12-18-00", GameData.buildDate);
        assertEquals("", GameData.slotNames[0]);
    }

    @Test
    public void menuMusicStopsOnLeavingTheMenu() throws Exception {
        Storage.deleteStore();
        GameData.userName = "user";
        GameData.slotNames[0] = "";
        GameData.buildDate = "2009-12-18-00";
        Storage.saveSettings();
        start();
        EmulatorSetup.set(canvas, "introAlpha", 250);
        introEnds();
        key(-5);
        waitScreen(1);
        assertTrue(GameData.soundEnabled);
        assertNotNull(playerMade());
        key(-2);
        key(-2);
        key(-2);
        key(-5);
        waitScreen(4);
        assertNull(player());
        key(-7);
        waitScreen(1);
        assertNotNull(playerMade());
    }
}
