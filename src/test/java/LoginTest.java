/*
 * Drives the login screens of a fresh GameMIDlet against a LoginServer started once for the class.
 * It sets screens, sends key codes and polls the canvas until a reply code or a new screen shows
 * up. Every test relies on newCanvas resetting the shared static state first: no accounts, equal
 * latest and oldest versions, blank saved credentials and remember-login on. Private canvas
 * members are read and written by name through EmulatorSetup. stopCanvas halts the frame loop and
 * the network thread after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The login screens against the login stand-in on 8080: notice, login replies, server list,
 * registration, quick start, remember-password and network failure (the startup handshake is in
 * StartTest).
 */
public class LoginTest {
    /**
     * Shared by every test; its accounts and version bounds are changed per test and put back in
     * newCanvas.
     */
    private static LoginServer server;
    private GameMIDlet midlet;
    private MainGameCanvas canvas;
    /**
     * Volatile, so a destroyApp call made from another thread is seen by the test thread. JUnit
     * builds a new instance per test, so it starts false each time.
     */
    private volatile boolean quit;

    @BeforeClass
    public static void startServer() throws Exception {
        server = EmulatorSetup.loginServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newCanvas() throws Exception {
        // These statics outlive the previous test's MIDlet, so they are cleared before a new one
        // is built.
        GameData.refreshPending = false;
        GameMIDlet.loaded = false;
        // destroyApp only records that the MIDlet asked to end, which
        // networkFailureShowsTheErrorAndTheNextKeyQuits checks through quit.
        midlet = new GameMIDlet() {
            protected void destroyApp(boolean unconditional) {
                quit = true;
            }
        };
        canvas = midlet.mainScreen;
        server.accounts.clear();
        // Both bounds are the same four bytes, so a plain login gets the server list. Raising the
        // last byte of latest to 12 yields reply 20; then making oldest equal to it yields 21.
        server.latest = new byte[] {1, 5, 2, 11};
        server.oldest = server.latest;
        GameData.userName = "user0001";
        GameData.slotNames[0] = "";
        GameData.slotNames[1] = "";
        GameData.quickStart = false;
        GameData.quickStartEnabled = false;
        MainGameCanvas.rememberLogin = true;
    }

    @After
    public void stopCanvas() throws Exception {
        set("running", false);
        // Without this the network thread of one test could still be answering when the next test
        // starts.
        canvas.network.stop();
        // gameScreen only exists once a test has entered the game.
        if (midlet.gameScreen != null) {
            midlet.gameScreen.running = false;
        }
    }

    private Object get(String name) throws Exception {
        return EmulatorSetup.get(canvas, name);
    }

    private void set(String name, Object value) throws Exception {
        EmulatorSetup.set(canvas, name, value);
    }

    private int screen() throws Exception {
        // screenId is stored as a Byte; the unboxed value widens to int for the asserts.
        return (Byte) get("screenId");
    }

    private void key(int code) throws Exception {
        EmulatorSetup.key(canvas, code);
    }

    private void show(int screen, int from) throws Exception {
        canvas.setScreen((byte) screen, (byte) from);
        // Gives the frame loop time to act on the screen change before any key is sent.
        Thread.sleep(250);
    }

    private void account(String name, String password) {
        LoginServer.Account a = new LoginServer.Account();
        a.name = name;
        a.password = password;
        // Accounts are keyed by name, so adding the same name again replaces the earlier entry.
        server.accounts.put(name, a);
    }

    /** Screen 18 sends the saved login as the login form does, and the reply comes to screen 9. */
    private void login(String name, String password) throws Exception {
        GameData.slotNames[0] = name;
        GameData.slotNames[1] = password;
        set("subStep", (byte) 0);
        show(18, 3);
        // Done when screen 9 holds a reply, since a replyCode of 0 means none has come yet, or
        // when the server list on screen 6 has already opened.
        EmulatorSetup.waitFor(() -> screen() == 9 && canvas.replyCode != 0 || screen() == 6);
    }

    @Test
    public void noticeComesFromTheServerAndItsLinkIsHighlightedOnTheLastPage() throws Exception {
        account("alpha1", "secret1");
        // Confirming on the main menu with no saved login makes the notice request; the account
        // count in its text comes from the one account above.
        show(1, 1);
        key(-5);
        EmulatorSetup.waitFor(() -> (Boolean) get("noticeReceived"));
        assertEquals(88, screen());
        assertEquals("Уведомление", get("noticeTitle"));
        assertTrue((String) get("noticeText"), ((String) get("noticeText")).contains("Учётных записей: 1."));
        assertEquals("http://wap.examplesoft.example", get("serviceUrl"));
        // At most five presses of -2 to reach the page holding the link, so a missing link fails
        // the assert below instead of looping forever.
        for (int i = 0; i < 5 && !(Boolean) get("linkSelected"); i++) {
            key(-2);
        }
        assertTrue((Boolean) get("linkSelected"));
        key(-1);
        assertFalse((Boolean) get("linkSelected"));
    }

    @Test
    public void loginRepliesListServersRefuseOrOfferTheDownload() throws Exception {
        account("alpha1", "secret1");
        login("alpha1", "wrong11");
        assertEquals(2, canvas.replyCode);
        assertEquals("Неверный пароль", get("popupMessage"));
        // Dismissing the wrong-password popup goes back to the login form, screen 3.
        key(-5);
        assertEquals(3, screen());

        login("alpha1", "secret1");
        EmulatorSetup.waitFor(() -> screen() == 6);
        String[][] list = (String[][]) get("serverList");
        assertEquals(2, list.length);
        // Column 2 holds the game server address and column 5 its notice, which is empty on the
        // first entry and set on the second.
        assertEquals("game.examplesoft.example:9090", list[0][2]);
        assertEquals("", list[0][5]);
        assertFalse(list[1][5].equals(""));
        key(-7);
        // An empty list: confirming does nothing and back still leaves it.
        List<LoginServer.Server> servers = new ArrayList<LoginServer.Server>(server.servers);
        server.servers.clear();
        try {
            login("alpha1", "secret1");
            EmulatorSetup.waitFor(() -> screen() == 6);
            key(-5);
            key(-7);
            assertEquals(1, screen());
        } finally {
            server.servers.addAll(servers);
        }

        // An older client is offered the download and may still go on to the list.
        server.latest = new byte[] {1, 5, 2, 12};
        login("alpha1", "secret1");
        assertEquals(20, canvas.replyCode);
        assertEquals(LoginServer.DOWNLOAD_URL, GameData.pendingMessage);
        // Declining the download still leads on to the server list.
        key(-7);
        assertEquals(6, screen());
        key(-7);
        // A client older than the oldest allowed must download.
        server.oldest = server.latest;
        login("alpha1", "secret1");
        assertEquals(21, canvas.replyCode);
    }

    @Test
    public void serverWithNoticeOnlyShowsItAndAnotherEntersTheGame() throws Exception {
        account("alpha1", "secret1");
        login("alpha1", "secret1");
        EmulatorSetup.waitFor(() -> screen() == 6);
        // Down to the second entry, whose notice is only shown: the cursor moves and subState
        // changes, but the screen stays 6.
        key(-2);
        key(-5);
        assertEquals(1, (int) (Integer) get("cursor"));
        assertEquals(1, (byte) (Byte) get("subState"));
        assertEquals(6, screen());
        key(-1);
        // The first entry has no notice, so confirming stops the canvas and builds the socket URL
        // from its address column.
        key(-5);
        assertFalse((Boolean) get("running"));
        assertEquals("socket://game.examplesoft.example:9090", ConnectionConfig.url);
        assertEquals(1, GameData.serverId);
    }

    @Test
    public void registrationFromTheNoticeThenTheAdvancedPasswordForm() throws Exception {
        // No user name, so key -6 on the notice asks the server to suggest one.
        GameData.userName = "";
        show(88, 1);
        key(-6);
        // The server suggests a name and password and the registration form opens with them.
        EmulatorSetup.waitFor(() -> get("promptScreen") != null);
        String name = ((String[]) get("savedCredentials"))[0];
        assertTrue(name, name.startsWith("u"));
        register("Иван");
        EmulatorSetup.waitFor(() -> canvas.replyCode == 1);
        assertEquals("Иван", server.accounts.get(name).realName);
        assertEquals(name, GameData.slotNames[0]);
        key(-5);
        // After a successful registration the form switches to mode 28 while the canvas shows the
        // list.
        assertEquals(28, (byte) (Byte) EmulatorSetup.get(get("promptScreen"), "mode"));
        assertEquals(6, screen());

        // The same name again: the server's message and a free name for the form.
        show(88, 1);
        // The taken name is sent again as the user name, so the server refuses it with reply 2.
        GameData.slotNames[0] = "";
        GameData.userName = name;
        key(-6);
        register("Пётр");
        EmulatorSetup.waitFor(() -> canvas.replyCode == 2);
        assertEquals("Имя " + name + " уже занято", get("popupMessage"));
        key(-5);
        // The free name offered is the taken one with "1" appended.
        assertEquals(name + "1", ((String[]) get("savedCredentials"))[0]);
        assertEquals(4, (byte) (Byte) EmulatorSetup.get(get("promptScreen"), "mode"));
    }

    /** Fills the open registration form's remaining fields and confirms it. */
    private void register(String realName) throws Exception {
        // promptScreen is the AccountForm the canvas opened; its name and password are already
        // filled by the server's suggestion.
        Object form = get("promptScreen");
        ((TextField) EmulatorSetup.get(form, "confirmField")).setString(realName);
        ((TextField) EmulatorSetup.get(form, "idNumberField")).setString("1234567");
        ((AccountForm) form).commandAction((Command) EmulatorSetup.get(form, "okCommand"), (AccountForm) form);
    }

    @Test
    public void quickStartEntersTheGameOrShowsTheRefusal() throws Exception {
        account("alpha1", "secret1");
        // Saved credentials make the main menu's confirm log in at once, skipping the login form.
        GameData.slotNames[0] = "alpha1";
        GameData.slotNames[1] = "wrong11";
        show(1, 1);
        key(-5);
        EmulatorSetup.waitFor(() -> canvas.replyCode == 2);
        assertEquals("Неверный пароль", get("popupMessage"));
        key(-5);
        // A refused quick start returns to the main menu, not the login form, and leaves
        // quickStart off.
        assertEquals(1, screen());
        assertFalse(GameData.quickStart);

        GameData.slotNames[1] = "secret1";
        show(1, 1);
        key(-5);
        EmulatorSetup.waitFor(() -> !(Boolean) get("running"));
        assertEquals("socket://game.examplesoft.example:9090", ConnectionConfig.url);
        assertEquals(1, GameData.serverId);
    }

    @Test
    public void rememberOffStoresBlanksButKeepsTheNamesForTheSession() throws Exception {
        account("alpha1", "secret1");
        MainGameCanvas.rememberLogin = false;
        login("alpha1", "secret1");
        EmulatorSetup.waitFor(() -> screen() == 6);
        assertEquals("alpha1", GameData.slotNames[0]);
        // Storage.init reloads slotNames from the store, which got blanks because remember-login
        // was off.
        Storage.init();
        assertEquals("", GameData.slotNames[0]);
        assertEquals("", GameData.slotNames[1]);
    }

    @Test
    public void networkFailureShowsTheErrorAndTheNextKeyQuits() throws Exception {
        // Nothing listens on port 1: the connection is refused as with the server stopped.
        String host = GameData.loginHost;
        // The finally block restores the host even if login throws, since later tests use the real
        // one.
        GameData.loginHost = "login.examplesoft.example:1";
        try {
            login("alpha1", "secret1");
        } finally {
            GameData.loginHost = host;
        }
        // 0x0B is the reply code the canvas uses for a network error; the MIDlet is not ended
        // until a key is pressed.
        assertEquals(0x0B, canvas.replyCode);
        assertFalse(quit);
        key(-7);
        assertTrue(quit);
    }

    @Test
    public void refusedRequestIsANetworkError() throws Exception {
        show(9, 3);
        // The outgoing packet is emptied so only the 0x55 request is sent, which the server
        // refuses.
        MainGameCanvas.getOutPacket(canvas).reset();
        canvas.network.send((byte) 0x55);
        EmulatorSetup.waitFor(() -> canvas.replyCode == 0x0B);
    }

    @Test
    public void waitingTooLongIsANetworkErrorExceptAtStartup() throws Exception {
        show(9, 3);
        canvas.idleTimer = 398;
        EmulatorSetup.waitFor(() -> canvas.replyCode == 0x0B);
        // Cleared so the second wait cannot pass on the first error; from screen 17 the same idle
        // value leads back to the main menu instead.
        canvas.replyCode = 0;
        show(9, 17);
        canvas.idleTimer = 398;
        EmulatorSetup.waitFor(() -> screen() == 1);
    }
}
