/*
 * Drives the main menu's entries and the login form of a fresh GameMIDlet with key codes. It
 * checks the canvas's screen, focus and private fields after each step: help, about, exit, network
 * mode, repair, the security menu and the account form. The last two tests call the text helpers
 * directly: GfxUtil.wrapText and moveSelection, and RichText's markup parsing. newCanvas clears
 * the static flags and saved names before building the MIDlet. stopCanvas stops the frame loop,
 * the network thread and the music so nothing runs on into the next test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu's own screens and the login form, driven by keys through the frame loop: help, about,
 * exit, the login form, network mode, repair and the account security menu; then the wrapping,
 * markup and focus rules they rest on.
 */
public class PreGameScreensTest {
    private GameMIDlet midlet;
    private MainGameCanvas canvas;
    private volatile boolean quit;

    @BeforeClass
    public static void init() {
        EmulatorSetup.init();
    }

    @Before
    public void newCanvas() {
        GameData.refreshPending = false;
        GameMIDlet.loaded = false;
        GameData.slotNames[0] = "";
        GameData.slotNames[1] = "";
        MainGameCanvas.rememberLogin = true;
        // Set explicitly because the exit test calls newCanvas a second time on the same instance.
        quit = false;
        midlet = new GameMIDlet() {
            protected void destroyApp(boolean unconditional) {
                quit = true;
            }
        };
        canvas = midlet.mainScreen;
    }

    @After
    public void stopCanvas() throws Exception {
        set("running", false);
        canvas.network.stop();
        GameData.music.stop();
    }

    private Object get(String name) throws Exception {
        return EmulatorSetup.get(canvas, name);
    }

    private void set(String name, Object value) throws Exception {
        EmulatorSetup.set(canvas, name, value);
    }

    private int screen() throws Exception {
        return (Byte) get("screenId");
    }

    private void key(int code) throws Exception {
        EmulatorSetup.key(canvas, code);
    }

    /** From the main menu, the entry that many steps down (negative: up), chosen. */
    private void menu(int steps) throws Exception {
        // Each call starts on the main menu's first entry: 1 is the login form, 3 help, 4 about,
        // and -1 wraps up to exit.
        canvas.setScreen((byte) 1, (byte) 1);
        // Gives the frame loop time to show the menu before keys are sent.
        Thread.sleep(200);
        for (int i = 0; i < Math.abs(steps); i++) {
            key(steps > 0 ? -2 : -1);
        }
        key(-5);
    }

    private int focusedId() {
        return canvas.form.focused.id;
    }

    @Test
    public void helpPagesThroughTheTextAndAboutShowsOnePage() throws Exception {
        menu(3);
        assertEquals(4, screen());
        String help = (String) get("helpText");
        assertTrue(help.startsWith("Главное меню."));
        // Text width is 176 less a 25 px margin on each side, 126 px. As an example, 23 wrapped
        // lines at 10 rows each give 23 / 10 + 1 = 3 pages.
        int pages = GfxUtil.wrapText(help, 176 - 2 * 25, GameData.smallFont).length / GameData.maxVisibleRows + 1;
        assertTrue(pages > 1);
        assertEquals(pages, (int) (Integer) get("helpLineCount"));
        // One press more than the pages need, to show that scrolling stops at the last page.
        for (int i = 0; i < pages + 1; i++) {
            key(-2);
        }
        assertEquals(pages - 1, (int) (Integer) get("helpScroll"));
        // Key code 0x32 moves back one page.
        key(0x32);
        assertEquals(pages - 2, (int) (Integer) get("helpScroll"));
        key(-7);
        assertEquals(1, screen());

        menu(4);
        assertEquals(5, screen());
        key(-2);
        // About has a single page, so a down press leaves it at 0.
        assertEquals(0, (int) (Integer) get("aboutPage"));
        key(-7);
        assertEquals(1, screen());
    }

    @Test
    public void exitAsksThenThePanelScrollsThePromoTextAndEitherKeyQuits() throws Exception {
        StringBuffer promo = new StringBuffer();
        // Forty words make the promo text longer than the panel shows, so it has to scroll.
        for (int i = 0; i < 40; i++) {
            promo.append("строка ").append(i).append(' ');
        }
        GameData.promoText = promo.toString();
        menu(-1);
        assertEquals(13, screen());
        // -7 on the exit question returns to the menu; -6 accepts it and opens panel 14.
        key(-7);
        assertEquals(1, screen());
        menu(-1);
        key(-6);
        assertEquals(14, screen());
        UiPanel panel = (UiPanel) get("panel");
        String[] lines = (String[]) EmulatorSetup.get(panel, "lines");
        int visible = (Integer) EmulatorSetup.get(panel, "visible");
        assertTrue(lines[0].startsWith("строка 0 "));
        // Two presses past the end show that top is clamped; for example, 30 lines with 8 visible
        // stop at top 22.
        for (int i = 0; i < lines.length - visible + 2; i++) {
            key(-2);
        }
        assertEquals(lines.length - visible, (int) (Integer) EmulatorSetup.get(panel, "top"));
        key(-1);
        assertEquals(lines.length - visible - 1, (int) (Integer) EmulatorSetup.get(panel, "top"));
        assertFalse(quit);
        // The left key opens the WAP home page first; both end the MIDlet.
        key(-6);
        assertTrue(quit);
        // Rebuilds the canvas by hand so the second round starts from a fresh exit question.
        stopCanvas();
        newCanvas();
        menu(-1);
        key(-6);
        assertFalse(quit);
        key(-7);
        assertTrue(quit);
    }

    @Test
    public void loginFormLabelsFocusCheckboxAndEmptyFieldMessages() throws Exception {
        menu(1);
        assertEquals(3, screen());
        UiForm form = canvas.form;
        assertEquals("Логин:", EmulatorSetup.get(form.getItem((byte) 3), "text"));
        assertEquals("Пароль:", EmulatorSetup.get(form.getItem((byte) 4), "text"));
        assertEquals("Войти", ((LabelItem) form.getItem((byte) 5)).label);
        assertEquals("wap.examplesoft.example", ((LabelItem) form.getItem((byte) 12)).label);
        // No saved name: the focus starts on registration.
        assertEquals(6, focusedId());
        key(-1);
        assertEquals(5, focusedId());
        // Confirming with an empty name sets inputError 2; the next confirm dismisses it.
        key(-5);
        assertEquals(2, (byte) (Byte) get("inputError"));
        key(-5);
        assertEquals(0, (byte) (Byte) get("inputError"));
        // With the name filled but no password the error becomes 3, and dismissing it stays on the
        // form.
        MainGameCanvas.getTextField(canvas, 0).setText("player1", true);
        key(-5);
        assertEquals(3, (byte) (Byte) get("inputError"));
        key(-5);
        assertEquals(3, screen());

        // Up skips the two captions; the checkbox mirrors rememberLogin.
        key(-1);
        assertEquals(2, focusedId());
        key(-5);
        assertFalse(MainGameCanvas.rememberLogin);
        // An unchecked box keeps -1 in its first state.
        assertEquals(-1, ((ChoiceItem) form.getItem((byte) 2)).states[0]);
        key(-6);
        assertTrue(MainGameCanvas.rememberLogin);

        // The focus wraps round past the two lines that take none (11, 12).
        key(-1);
        key(-1);
        key(-1);
        assertEquals(10, focusedId());
        // From the last focusable item, down wraps round to item 0.
        key(-2);
        assertEquals(0, focusedId());
        key(-7);
        assertEquals(1, screen());
        // Leaving the login form drops it, so canvas.form is null on the menu.
        assertEquals(null, canvas.form);
    }

    @Test
    public void accountFormMode3FillsTheTwoFieldsOrAlerts() throws Exception {
        menu(1);
        canvas.form.focus((byte) 0);
        // Confirming on field 0 opens the AccountForm and makes it the display's current screen.
        key(-5);
        AccountForm prompt = (AccountForm) get("promptScreen");
        assertEquals(prompt, Display.getDisplay(midlet).getCurrent());
        TextField account = (TextField) EmulatorSetup.get(prompt, "accountField");
        TextField password = (TextField) EmulatorSetup.get(prompt, "passwordField");
        Command ok = (Command) EmulatorSetup.get(prompt, "okCommand");
        // Each row is account, password and the start of the alert expected; after every rejection
        // field 0 must still be empty.
        String[][] bad = {{"", "secret1", "用户名和密码不能为空"}, {"play er", "secret1", "非法字符"}, {"player1", "abc", "用户名和密码的长度"}};
        for (int i = 0; i < bad.length; i++) {
            account.setString(bad[i][0]);
            password.setString(bad[i][1]);
            prompt.commandAction(ok, prompt);
            assertTrue(((Alert) get("alert")).getString().startsWith(bad[i][2]));
            assertEquals("", MainGameCanvas.getTextField(canvas, 0).text);
        }
        account.setString("Player1");
        password.setString("secret1");
        prompt.commandAction(ok, prompt);
        assertEquals("Player1", MainGameCanvas.getTextField(canvas, 0).text);
        assertEquals("secret1", MainGameCanvas.getTextField(canvas, 1).text);
        // Accepted input fills both fields and moves the focus to item 5, the login button.
        assertEquals(5, focusedId());
    }

    @Test
    public void networkModePopupChangesTheLoginHost() throws Exception {
        String host = GameData.loginHost;
        GameData.networkChoice = 0;
        menu(1);
        canvas.form.focus((byte) 9);
        key(-5);
        // subStep 6 is the network-mode choice; two presses of -4 move the choice from 0 to 2.
        assertEquals(6, (byte) (Byte) get("subStep"));
        key(-4);
        key(-4);
        key(-5);
        assertTrue((Boolean) get("popupVisible"));
        // The first confirm only shows a popup; the choice and host change on the second.
        assertEquals(0, GameData.networkChoice);
        key(-5);
        assertEquals(2, GameData.networkChoice);
        assertEquals("login2.examplesoft.example:8080", GameData.loginHost);
        assertEquals(0, (byte) (Byte) get("subStep"));
        // Back leaves the choice as it was.
        key(-5);
        key(-2);
        key(-7);
        // Reopened and moved down, but -7 backs out, so the stored choice stays 2.
        assertEquals(2, (byte) (Byte) get("selectedIndex"));
        assertEquals(0, (byte) (Byte) get("subStep"));
        GameData.networkChoice = 0;
        GameData.loginHost = host;
    }

    @Test
    public void repairEmptiesTheStoreAndTheToastEnds() throws Exception {
        // Saving first makes sure the store has data for repair to remove.
        Storage.saveSettings();
        Storage.init();
        assertTrue(Storage.hasStoredData());
        menu(1);
        canvas.form.focus((byte) 10);
        key(-5);
        // Reread so hasStoredData reflects what repair left in the store.
        Storage.init();
        assertFalse(Storage.hasStoredData());
        assertEquals(7, (byte) (Byte) get("subStep"));
        // subStep 7 is the toast; it returns to 0 by itself and leaves the login form showing.
        EmulatorSetup.waitFor(() -> (Byte) get("subStep") == 0);
        assertEquals(3, screen());
    }

    @Test
    public void securityMenuScrollsItsTenEntriesAndOpensTheirForms() throws Exception {
        menu(1);
        canvas.form.focus((byte) 7);
        key(-5);
        assertEquals(19, screen());
        // Eleven presses on ten entries stop at index 9, so this list does not wrap.
        for (int i = 0; i < 11; i++) {
            key(-2);
        }
        assertEquals(9, (byte) (Byte) get("selectedIndex"));
        key(-1);
        key(-5);
        assertEquals(27, (byte) (Byte) EmulatorSetup.get(get("promptScreen"), "mode"));
        // The prompt took over the display, so the canvas is shown again before keys are sent to
        // it.
        canvas.show();
        key(-7);
        assertEquals(3, screen());
    }

    @Test
    public void wrapBreaksAtNewlinesSpacesOrWithinAWord() {
        Font font = GameData.smallFont;
        // The width of "alpha beta" fits those two words on one line and pushes "gamma" to the
        // next.
        int w = font.stringWidth("alpha beta");
        assertArrayEquals(new String[]{"alpha beta", "gamma"}, GfxUtil.wrapText("alpha beta gamma", w, font));
        // A double newline keeps an empty line between "a" and "b c".
        assertArrayEquals(new String[]{"a", "", "b c"}, GfxUtil.wrapText("a\n\nb c", w, font));
        // A word wider than the line is cut within itself, with the remainder on the last line.
        String[] cut = GfxUtil.wrapText("abcdefghijklmnopqrstuvwxyz", font.stringWidth("abcdefgh"), font);
        assertEquals("abcdefgh", cut[0]);
        assertEquals("yz", cut[cut.length - 1]);
        // Even a 1 px width gives exactly one line for a single letter.
        assertEquals(1, GfxUtil.wrapText("x", 1, font).length);
        assertEquals(0, GfxUtil.wrapText(null, 100, font).length);
        assertEquals(2, GfxUtil.moveSelection((byte) 0, (byte) 2, -3));
        assertEquals(0, GfxUtil.moveSelection((byte) 2, (byte) 2, -2));
    }

    @Test
    public void richTextTakesColoursAndTheLinkFromItsMarkup() throws Exception {
        // The markup is removed from the text while colours and link flags are kept per character.
        RichText text = new RichText("Сайт: <#|c=FFC700|a=0|$>http://a.b</#> конец", 0xffffff, (short) 164);
        assertEquals("Сайт: http://a.b конец", EmulatorSetup.get(text, "text"));
        int[] colors = (int[]) EmulatorSetup.get(text, "colors");
        boolean[] links = (boolean[]) EmulatorSetup.get(text, "links");
        assertEquals(0xffffff, colors[0]);
        // "Сайт: " is 6 characters, so the link covers indexes 6 to 15; index 16 is the following
        // space, back to the default colour.
        assertEquals(0xffc700, colors[6]);
        assertTrue(links[6] && links[15] && !links[16]);
        assertEquals(0xffffff, colors[16]);
        assertEquals(1, text.lineCount());

        // Lines keep their styles when wrapped, and painting past the last line is harmless.
        RichText wrapped = new RichText("слово слово слово <#|c=FF0000|$>красное</#>", 0xffffff, (short) 40);
        assertTrue(wrapped.lineCount() > 2);
        int[] starts = (int[]) EmulatorSetup.get(wrapped, "starts");
        // starts holds the index of each line's first character, so the last line's start takes
        // the red style.
        int last = starts[wrapped.lineCount() - 1];
        assertEquals(0xff0000, ((int[]) EmulatorSetup.get(wrapped, "colors"))[last]);
        // Asks for five lines past the last one to paint; this must not throw.
        wrapped.paint(0, 0, 0, wrapped.lineCount() + 5, Image.createImage(176, 208).getGraphics(), -1);
        // An unclosed tag still yields its text as one line.
        assertEquals(1, new RichText("<#|c=FFC700|$>unclosed", 0xffffff, (short) 164).lineCount());
    }
}
