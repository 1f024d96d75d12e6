import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The in-game menu and its forms: two players in the game stand-in on 9090, the forms
 * opened from the menu with the keys, filled and sent through their commands.
 */
public class FormsTest {
    private static GameServer server;
    private GameScreen ann, bob;

    @BeforeClass
    public static void start() throws Exception {
        server = EmulatorSetup.gameServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Before
    public void enter() throws Exception {
        // GameScreen's chat input is static and outlives each screen, so it is cleared before each
        // test to keep one test's draft out of the next.
        GameScreen.clearChatInput();
        // Each name carries the server's nextPlayerId as read at that moment; ann is entered
        // first, so bob's suffix is read after ann's entry has been answered.
        ann = enter("ann" + server.nextPlayerId);
        bob = enter("bob" + server.nextPlayerId);
    }

    @After
    public void leave() {
        // Either screen may be null if entering failed, so each is checked; clearing running stops
        // its frame loop and the client is closed before the next test connects.
        for (GameScreen s : new GameScreen[] {ann, bob}) {
            if (s != null) {
                s.running = false;
                s.client.close();
            }
        }
    }

    private static GameScreen enter(String name) throws Exception {
        GameMIDlet midlet = new GameMIDlet();
        // The MIDlet's own main screen is stopped through its private running field, so only the
        // GameScreen built here runs a frame loop.
        EmulatorSetup.set(midlet.mainScreen, "running", false);
        // ConnectionConfig.url and GameData.userName are static and are read when the screen
        // connects, so both must be set before the constructor runs.
        ConnectionConfig.url = "socket://game.examplesoft.example:9090";
        GameData.userName = name;
        GameScreen s = new GameScreen(midlet);
        // The wait polls every 30 ms, at most 100 times, until the client holds a player, which
        // means the server's answer to entering has been handled.
        EmulatorSetup.waitFor(() -> s.client.player != null, 30);
        return s;
    }

    private static Object get(Object o, String name) throws Exception {
        return EmulatorSetup.get(o, name);
    }

    /** Presses and releases each key and waits until the frame loop has handled it. */
    private static void press(GameScreen s, int... keys) throws Exception {
        for (int key : keys) {
            // Press and release are both given before waiting; the frame loop is expected to reset
            // pressedKey to 0 once it has taken the key.
            s.keyPressed(key);
            s.keyReleased(key);
            EmulatorSetup.waitFor(() -> (Integer) get(s, "pressedKey") == 0, 30);
            nextFrame(s); // the key is handled within the frame that took it
        }
    }

    private static void nextFrame(GameScreen s) throws Exception {
        // The counter is read once, so the wait ends at the first frame that changes it after this
        // point.
        int frame = s.frameCounter;
        EmulatorSetup.waitFor(() -> s.frameCounter != frame, 30);
    }

    /** A whole frame as the frame loop paints it: the screen's graphics point at an image meanwhile. */
    private static Image paint(GameScreen s) throws Exception {
        // The frames draw into this blank image instead of the screen while the swap below is in
        // place.
        Image image = Image.createImage(176, 220);
        // The real graphics are saved so they can be restored; swapping the private field moves
        // the loop's painting into the image.
        Object screen = get(s, "screenGraphics");
        EmulatorSetup.set(s, "screenGraphics", image.getGraphics());
        nextFrame(s);
        nextFrame(s); // one frame began and ended meanwhile
        EmulatorSetup.set(s, "screenGraphics", screen);
        nextFrame(s); // and the last one painting into the image has ended
        return image;
    }

    /** Opens the menu with the left soft key, puts the cursor on the row, chooses it. */
    private static DataEntryForm open(GameScreen s, int row) throws Exception {
        // Screen 10 is the menu, and the left soft key (-6) is pressed only when the menu is not
        // already showing.
        if (s.screen != 10) {
            press(s, -6);
        }
        // The cursor is set directly instead of walked with the keys, so any row can be reached in
        // one step; -5 then chooses it.
        EmulatorSetup.set(s, "cursor", row);
        press(s, -5);
        // Choosing a row leaves the opened form in the screen's private form field.
        return (DataEntryForm) get(s, "form");
    }

    /** The form's text fields in order, filled with the texts (null leaves one as it is). */
    private static List<TextField> fill(DataEntryForm form, String... texts) {
        // Only TextFields are collected, so texts[i] goes to the i-th text field and ChoiceGroups
        // and other items are skipped.
        List<TextField> fields = new ArrayList<>();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof TextField) {
                fields.add((TextField) form.get(i));
            }
        }
        // With fewer texts than fields the rest stay as they are, and fill(form) with no texts
        // just returns the fields for reading; more texts than fields make fields.get throw
        // IndexOutOfBoundsException.
        for (int i = 0; i < texts.length; i++) {
            if (texts[i] != null) {
                fields.get(i).setString(texts[i]);
            }
        }
        return fields;
    }

    private static void command(DataEntryForm form, String name) throws Exception {
        // Commands are private fields of the form, read by name and passed to commandAction with
        // the form as the displayable, the same call the platform makes when a user picks a
        // command.
        form.commandAction((Command) get(form, name), form);
    }

    /**
     * Counts pixels whose RGB bits are all zero, ignoring alpha, so 0xFF000000 counts as black;
     * getRGB with scan length width fills the array row by row for the rectangle.
     */
    private static int blacks(Image image, int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        image.getRGB(pixels, 0, width, x, y, width, height);
        int count = 0;
        for (int pixel : pixels) {
            count += (pixel & 0xFFFFFF) == 0 ? 1 : 0;
        }
        return count;
    }

    private static String message(GameScreen s) throws Exception {
        return (String) get(s, "message");
    }

    private static void expect(GameScreen s, String text) throws Exception {
        // The message is compared exactly, so the wait ends only once the screen shows this very
        // text, within 100 polls of 30 ms.
        EmulatorSetup.waitFor(() -> text.equals(message(s)), 30);
    }

    private GameServerForms state() {
        return GameServerForms.of(server);
    }

    private static String name(GameScreen s) {
        return s.client.player.name;
    }

    @Test
    public void menuOpensEachFormAndTheOptionsListTogglesItsGroup() throws Exception {
        // MENU_FORMS maps menu rows to form types; the last row is left out of the loop because it
        // opens the options list, which is checked after the loop.
        byte[] types = (byte[]) get(ann, "MENU_FORMS");
        for (int row = 0; row < types.length - 1; row++) {
            DataEntryForm form = open(ann, row);
            assertEquals(types[row], ((Integer) get(form, "formType")).intValue());
            command(form, "backCommand");
            assertNull(get(ann, "form"));
            // back from chat opened from the menu and from registration (16) returns to the menu
            assertEquals(types[row] == 1 || types[row] == 16 ? 10 : 0, ann.screen);
        }
        press(ann, -6, -1, -5); // up wraps to the last row: the options list, group 0
        assertEquals(11, ann.screen);
        press(ann, -4, -4, -5); // display group, its first entry closed
        assertFalse(GameData.isMenuOpen((byte) 2, (byte) 0));
        assertEquals("Закрыть", GameData.menuEntries[2][0][1]);
        // optionFlags is a bitmask: 0x7E is 0x7F with bit 0 cleared for the display group's first
        // entry, and 0x76 below also clears bit 3 (0x08) for the minimap's entry.
        assertEquals(0x7E, GameScreen.optionFlags);
        press(ann, -2, -2, -2, -5, -7, -7); // the minimap's entry (3) closed too, back to the map
        assertEquals(0x76, GameScreen.optionFlags);
        // The map is painted with both options closed, for comparison with a painting made after
        // they are opened again.
        Image closed = paint(ann);
        press(ann, -6, -1, -5, -4, -4, -5, -2, -2, -2, -5, -7); // both opened again, back to the menu
        assertEquals(0x7F, GameScreen.optionFlags);
        assertEquals(10, ann.screen);
        press(ann, -7);
        Image open = paint(ann);
        // closed, no name's outline in the row above the player and no minimap's box; open, both
        int above = ann.client.player.posY - ann.map.offsetY - 18 - GameData.fontHeight;
        assertEquals(0, blacks(closed, 0, above, 176, GameData.fontHeight));
        assertEquals(0, blacks(closed, 128, 0, 48, 51));
        assertTrue(blacks(open, 0, above, 176, GameData.fontHeight) > 0);
        assertTrue(blacks(open, 128, 0, 48, 51) > 0);
    }

    @Test
    public void chatGoesToItsChannelAndTheDraftIsKept() throws Exception {
        // Row 0 opens the private chat form, whose first text field is the recipient's name and
        // whose second is the text.
        DataEntryForm form = open(ann, 0);
        fill(form, name(bob), "привет");
        command(form, "sendCommand");
        EmulatorSetup.waitFor(() -> bob.chatLog.size() == 1, 30);
        // Each chatLog entry is an array whose element 1 is the displayed line: the channel tag,
        // then the sender's name, then the text.
        assertEquals("[Лично]" + name(ann) + ": привет", ((Object[]) bob.chatLog.elementAt(0))[1]);
        // The private message makes ann bob's chat target, and the reply form opened from row 6
        // addresses that target.
        assertEquals(ann.client.player.id, bob.chatTargetId);
        assertEquals(10, ann.screen); // opened from the menu, back to it
        // the reply (form 2) goes to the last private sender
        form = open(bob, 6);
        // Passing null for the first text leaves the recipient as the form filled it, so the
        // assertion reads the name the reply form supplied.
        assertEquals(name(ann), fill(form, null, "и тебе").get(0).getString());
        command(form, "sendCommand");
        EmulatorSetup.waitFor(() -> ann.chatLog.size() == 2, 30);
        // world reaches both; team without a team is refused
        command(form = open(ann, 3), "sendCommand");
        expect(ann, "Пожалуйста, введите отправить содержание!");
        fill(form, "всем");
        command(form, "sendCommand");
        // Each log already held the two private lines, and the world line reaches both sender and
        // receiver, so both logs reach three.
        EmulatorSetup.waitFor(() -> bob.chatLog.size() == 3 && ann.chatLog.size() == 3, 30);
        fill(form = open(ann, 1), "команде");
        command(form, "sendCommand");
        expect(ann, "Вы не можете отдавать команды Команда новости!");
        // the expression keeps the draft and adds its code; settings close the world channel
        command(form, "expressionCommand");
        // Screen 13 is the expression list; the next key pair picks one and reopens the chat form
        // with the kept draft plus the expression's code.
        assertEquals(13, ann.screen);
        press(ann, -4, -5);
        form = (DataEntryForm) get(ann, "form");
        assertEquals("команде=01", fill(form).get(0).getString());
        command(form, "showSettingsCommand");
        assertEquals(11, ann.screen);
        // Settings row 4 closes the world channel, after which only the two private lines remain
        // in chatLines.
        EmulatorSetup.set(ann, "cursor", 4);
        press(ann, -5);
        assertEquals(2, ((String[]) get(ann, "chatLines")).length); // the two private lines
        press(ann, -7);
        assertFalse(GameScreen.settingsShown);
        command((DataEntryForm) get(ann, "form"), "backCommand");
        assertEquals("", GameScreen.savedChatText);
        // GameData's menu state is static, so the world channel's entry is opened again for later
        // tests.
        GameData.setMenuOpen((byte) 1, (byte) 4, true);
    }

    @Test
    public void friendsBlacklistComplaintsReportsAndInvites() throws Exception {
        // Rows 9 to 13 are paired index by index with the expected refusal for one's own name and
        // the reply for bob's name.
        int[] rows = {9, 10, 11, 12, 13};
        String[] refusals = {"Не могу добавить в свой список друзей", "Не могу добавить в свой черный список",
                "Into жалоб не может добавить свой собственный список", "Into жалоб не может добавить свой собственный список",
                "Не могу пригласить своих"};
        String b = name(bob);
        String[] replies = {b + " теперь в друзьях", b + " теперь в черном списке", b + " теперь в списке жалоб",
                "Жалоба на " + b + " принята", b + " в команде " + name(ann)};
        // Each form is tried three times: empty, ann's own name, then bob's name; pendingAction is
        // already back to 0 when the last okCommand returns.
        for (int i = 0; i < rows.length; i++) {
            DataEntryForm form = open(ann, rows[i]);
            command(form, "okCommand");
            expect(ann, "Пожалуйста, введите!");
            fill(form, name(ann));
            command(form, "okCommand");
            expect(ann, refusals[i]);
            fill(form, name(bob));
            command(form, "okCommand");
            assertEquals(0, ann.client.pendingAction);
            expect(ann, replies[i]);
        }
        // The accepted invite puts both players in a team of two on each client.
        EmulatorSetup.waitFor(() -> ann.client.teamMembers.size() == 2 && bob.client.teamMembers.size() == 2, 30);
        // the team mate is the party: key 3 picks him, and only him
        String mate = String.valueOf(bob.client.player.id);
        EmulatorSetup.waitFor(() -> ann.partyMembers.containsKey(mate) && ann.map.players.get(mate) != null
                && ((Unit) ann.map.players.get(mate)).visible, 30);
        assertEquals(1, ann.partyMembers.size());
        // -7 leaves the menu for the map, and key '3' targets the single party member.
        press(ann, -7, '3');
        assertEquals(bob.client.player.id, ann.map.targetId);
        assertTrue(state().blacklists.get(name(ann)).contains(name(bob)));
        assertFalse(state().friends.get(name(ann)).contains(name(bob))); // the blacklist drops the friend
        assertTrue(state().complaints.get(name(ann)).contains(name(bob)));
        assertEquals(name(ann) + " -> " + name(bob) + " (2)", state().reports.get(state().reports.size() - 1));
        // unknown names are refused by the server; the blacklisted cannot write
        DataEntryForm form = open(ann, 9);
        fill(form, "nobody");
        command(form, "okCommand");
        expect(ann, "Нет игрока nobody");
        fill(form = open(bob, 0), name(ann), "эй");
        command(form, "sendCommand");
        expect(bob, name(ann) + " не принимает ваши сообщения");
        // the team chat now reaches the team
        fill(form = open(bob, 1), "вперед");
        command(form, "sendCommand");
        EmulatorSetup.waitFor(() -> ann.chatLog.size() == 1, 30);
    }

    @Test
    public void mailPicksTheRecipientFromTheFriendList() throws Exception {
        // The friend is added through the client directly, since only the friend list matters for
        // this test.
        ann.client.addFriend(true, name(bob));
        expect(ann, name(bob) + " теперь в друзьях");
        DataEntryForm form = open(ann, 8);
        assertTrue(ann.composingMail);
        // The fields are subject, recipient and body; OK is refused while the recipient and body
        // are empty.
        fill(form, "Тема", "", "");
        command(form, "okCommand");
        expect(ann, "Пожалуйста, введите!");
        fill(form, null, null, "текст письма");
        // selectCommand goes to the friend list (screen 12) with the draft kept; -5 picks the
        // first friend and brings back a form holding the subject with the friend as recipient.
        command(form, "selectCommand");
        EmulatorSetup.waitFor(() -> ann.screen == 12, 30);
        press(ann, -5);
        form = (DataEntryForm) get(ann, "form");
        assertEquals(-1, ((Byte) get(form, "statusCode")).intValue());
        List<TextField> fields = fill(form);
        assertEquals(name(bob), fields.get(1).getString());
        assertEquals("Тема", fields.get(0).getString());
        command(form, "okCommand");
        expect(bob, "Письмо от " + name(ann) + " «Тема»: текст письма");
        // After sending, composingMail clears and the form closes.
        EmulatorSetup.waitFor(() -> !ann.composingMail && get(ann, "form") == null, 30);
        // an unknown recipient is refused and the form stays open
        fill(form = open(ann, 8), "T", "nobody", "b");
        command(form, "okCommand");
        expect(ann, "Нет игрока nobody");
        assertSame(form, get(ann, "form"));
    }

    @Test
    public void gangNameCodeInviteMessageAndGm() throws Exception {
        // Inviting from row 14 is refused before a gang exists; row 16 then names the gang and row
        // 17 sets its join code, after which the same invite succeeds.
        DataEntryForm form = open(ann, 14);
        fill(form, name(bob));
        command(form, "okCommand");
        expect(ann, "Сначала введите имя банды");
        fill(form = open(ann, 16), "Волки");
        command(form, "okCommand");
        fill(form = open(ann, 17), "7");
        command(form, "okCommand");
        assertEquals("7", ann.client.gang.joinCode);
        fill(form = open(ann, 14), name(bob));
        command(form, "okCommand");
        expect(bob, name(bob) + " вступил в банду Волки");
        fill(form = open(ann, 15), "сбор в полдень");
        command(form, "okCommand");
        EmulatorSetup.waitFor(() -> bob.chatLog.size() == 1, 30);
        // The gang message is stored on the server under the member bob's name.
        assertEquals("сбор в полдень", state().gangs.get(name(bob)).message);
        fill(form = open(bob, 2), "иду");
        command(form, "sendCommand");
        EmulatorSetup.waitFor(() -> ann.chatLog.size() == 2, 30);
        form = open(ann, 7);
        command(form, "okCommand");
        expect(ann, "Пожалуйста, введите!");
        fill(form, null, "помогите");
        command(form, "okCommand");
        expect(ann, "Сообщение GM отправлено");
        assertTrue(state().gmMessages.contains(name(ann) + ": помогите"));
    }

    @Test
    public void auctionSearchAndSalePrices() throws Exception {
        DataEntryForm form = open(ann, 18);
        fill(form, "", "70");
        command(form, "okCommand");
        expect(ann, "Минимальный уровень входного сигнала слишком велика, повторно введите!");
        fill(form, "", "5", "25");
        // Item 5 is a ChoiceGroup; selecting index 1 and calling itemStateChanged, as the platform
        // does on a user change, stores the class in searchFilter[4].
        ChoiceGroup classes = (ChoiceGroup) form.get(5);
        classes.setSelectedIndex(1, true);
        form.itemStateChanged(classes);
        command(form, "okCommand");
        expect(ann, "Найдено 1: Меч (10)");
        assertEquals("Оборудование", ann.client.searchFilter[4]);
        // Each price is gold times 10000 plus silver times 100 plus copper, with empty fields as
        // 0: 1, 2, 3 gives 10203, while 1, 0, 0 gives 10000, which is not above 10203 and so is
        // refused; 2, 0, 0 gives 20000 and is accepted.
        fill(form = open(ann, 19), "1", "2", "3", "1", "", "", "4");
        command(form, "okCommand");
        expect(ann, "Цена не меньше, чем цена предложения, пожалуйста, повторно введити!");
        fill(form, null, null, null, "2");
        command(form, "okCommand");
        assertEquals(10203, ((PriceEntry) ann.auctionMenu.getEntry((byte) 3)).value);
        assertEquals(20000, ((PriceEntry) ann.auctionMenu.getEntry((byte) 4)).value);
        assertEquals("4", ann.client.auctionInput[7]);
        assertEquals("Цены: 1з 2с 3м / 2з 0с 0м", invokeLabel(ann, 19));
    }

    private static String invokeLabel(GameScreen s, int row) throws Exception {
        // menuLabel is private, so it is called through reflection to read the text the menu shows
        // for a row.
        Method m = GameScreen.class.getDeclaredMethod("menuLabel", int.class);
        m.setAccessible(true);
        return (String) m.invoke(s, row);
    }

    @Test
    public void tradeMoneyQuantityAndCount() throws Exception {
        DataEntryForm form = open(ann, 20);
        fill(form, "1");
        command(form, "okCommand");
        expect(ann, "Вам не нужно так много денег");
        // Five silver in the second field is 5 times 100, or 500 in money, shown as 0 gold, 5
        // silver, 0 copper.
        fill(form, "", "5", "");
        command(form, "okCommand");
        expect(ann, "Предложено: 500");
        assertEquals("Предложение: 0з 5с 0м", get(ann, "offerText"));
        assertEquals(500L, (long) state().offers.get(name(ann)));
        fill(form = open(ann, 21), "0");
        command(form, "okCommand");
        expect(ann, "Пожалуйста, введите количество!");
        fill(form, "5");
        command(form, "okCommand");
        assertEquals("5", ann.quantity);
        // letters are kept and shown as they were given
        fill(form = open(ann, 21), "ab");
        command(form, "okCommand");
        assertEquals("Количество: ab", invokeLabel(ann, 21));
        // Row 22 refuses 21 and accepts 20.
        fill(form = open(ann, 22), "21");
        command(form, "okCommand");
        expect(ann, "Убедитесь, что входное значение меньше20。");
        fill(form, "20");
        command(form, "okCommand");
        assertEquals("20", ann.enteredCount);
    }

    @Test
    public void signatureRegistrationAndAdvancedPassword() throws Exception {
        DataEntryForm form = open(ann, 23);
        assertEquals("", fill(form).get(0).getString());
        fill(form, "в пути");
        command(form, "okCommand");
        EmulatorSetup.waitFor(() -> "в пути".equals(ann.signature) && get(ann, "form") == null, 30);
        assertEquals("в пути", state().signatures.get(name(ann)));
        // Registration's third field is the password confirmation; the mismatch is refused, then
        // the confirmation alone is corrected.
        fill(form = open(ann, 24), "visitor1", "secret1", "secret2", "vasya", "Иван", "123");
        command(form, "okCommand");
        expect(ann, "Пароли не совпадают!");
        fill(form, null, null, "secret1");
        command(form, "okCommand");
        expect(ann, "Регистрация успешна: visitor1");
        // The advanced password given equal to the login password is refused, and a different one
        // in both of the last two fields is accepted.
        fill(form = open(ann, 25), "visitor1", "secret1", "secret1", "secret1");
        command(form, "okCommand");
        expect(ann, "Расширенный пароль и не может быть такой же пароль");
        fill(form, null, null, "upper99", "upper99");
        command(form, "okCommand");
        expect(ann, "Старший пароль установлен");
        // trade money needs the advanced password entered (form 33) once one is set
        fill(form = open(ann, 26), "abc");
        command(form, "okCommand");
        expect(ann, "Расширенный пароль от 6 до 16 цифр и букв.");
        fill(form, "wrong99");
        command(form, "okCommand");
        // The advanced password entered is kept as given, even a wrong one, and it is checked only
        // when the trade money offer is sent, so the offer stays 0 until the right one is entered.
        assertEquals("wrong99", GameMIDlet.gameState.password);
        fill(form = open(ann, 20), "", "1");
        command(form, "okCommand");
        expect(ann, "Неверный старший пароль");
        assertEquals(0, ann.client.tradeOffer.money);
        fill(form = open(ann, 26), "upper99");
        command(form, "okCommand");
        fill(form = open(ann, 20), "", "1");
        command(form, "okCommand");
        expect(ann, "Предложено: 100");
    }
}
