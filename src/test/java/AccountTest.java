/*
 * Tests for the account forms of MainGameCanvas, driven mostly through reflection with
 * EmulatorSetup.get and set on private fields. One login server and one canvas serve the whole
 * class, and each test starts from a fresh single account. open puts the canvas on a screen,
 * clears its popup and alert state, calls the private openAccountForm and fills the form's text
 * fields in order. ok fires the form's OK command and waits for popupMessage to change. The tests
 * check the reply text, the screen id and the account fields the server changed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Change password and the account security menu: each AccountForm is opened as
 * MainGameCanvas opens it, filled and confirmed; the request goes to the login stand-in on 8080
 * and its reply is shown; the forms' own checks show their alert and send nothing.
 */
public class AccountTest {
    /**
     * Shared by every test; its accounts table is refilled before each one.
     */
    private static LoginServer server;
    private static MainGameCanvas canvas;
    private LoginServer.Account user;

    @BeforeClass
    public static void start() throws Exception {
        server = EmulatorSetup.loginServer();
        // The canvas the MIDlet builds; tests reach its private state by field name.
        canvas = new GameMIDlet().mainScreen;
    }

    @AfterClass
    public static void stop() throws Exception {
        // The canvas is stopped first, then its network and the server, so nothing is left talking
        // to a closed server.
        EmulatorSetup.set(canvas, "running", false);
        canvas.network.stop();
        server.stop();
    }

    @Before
    public void account() throws Exception {
        // Clearing drops the account changes of the test before, such as password, phone or frozen
        // state; later assertions, like the empty phone on 891, rely on a fresh account.
        server.accounts.clear();
        user = new LoginServer.Account();
        user.name = "player1";
        user.password = "secret1";
        server.accounts.put(user.name, user);
        // Fills the first login slot with the account name; the null entries passed to open keep
        // what the form prefilled, and the replies expect this account.
        GameData.slotNames[0] = user.name;
        EmulatorSetup.set(canvas, "subStep", (byte) 0);
    }

    private static int screen() throws Exception {
        // screenId is held as a byte, so the boxed Byte is unboxed and widened to int.
        return (Byte) EmulatorSetup.get(canvas, "screenId");
    }

    /** Opens form mode from screen from; the text fields get texts in order (null keeps the prefilled one). */
    private static AccountForm open(int mode, int from, String... texts) throws Exception {
        canvas.setScreen((byte) from, (byte) 3);
        // popupMessage is emptied here because ok waits for it to become non-empty; without this a
        // reply from an earlier submit would end the wait at once.
        EmulatorSetup.set(canvas, "popupVisible", false);
        EmulatorSetup.set(canvas, "popupMessage", "");
        EmulatorSetup.set(canvas, "alert", null);
        Method m = MainGameCanvas.class.getDeclaredMethod("openAccountForm", byte.class, String.class);
        m.setAccessible(true);
        // openAccountForm is private, so it is reached by reflection with an empty String
        // argument.
        m.invoke(canvas, (byte) mode, "");
        AccountForm form = (AccountForm) EmulatorSetup.get(canvas, "promptScreen");
        // i walks every form item, t only the given texts; a text is used up for each TextField,
        // even when it is null and the prefilled value stays. Example: open(5, 3, null, "wrong11",
        // "newpass1", "newpass1") keeps the first field and puts wrong11 in the second.
        for (int i = 0, t = 0; i < form.size() && t < texts.length; i++) {
            // t has already been incremented by the check, so the text to set is texts[t - 1].
            if (form.get(i) instanceof TextField && texts[t++] != null) {
                ((TextField) form.get(i)).setString(texts[t - 1]);
            }
        }
        return form;
    }

    /** Presses the form's OK command and returns the reply the canvas shows. */
    private static String ok(AccountForm form) throws Exception {
        form.commandAction((Command) EmulatorSetup.get(form, "okCommand"), form);
        // Polls up to 100 times 30 ms, about three seconds; if no reply comes it returns the empty
        // string and the caller's assertEquals fails on that.
        for (int i = 0; i < 100 && "".equals(EmulatorSetup.get(canvas, "popupMessage")); i++) {
            Thread.sleep(30);
        }
        return (String) EmulatorSetup.get(canvas, "popupMessage");
    }

    private static String submit(int mode, int from, String... texts) throws Exception {
        return ok(open(mode, from, texts));
    }

    /** A reply on the security menu is a dialog over it; OK closes it and the menu stays. */
    private static void closeDialog() throws Exception {
        // Screen 19 is the menu the security forms are opened from; the dialog must appear over it
        // and leave it in place after -5 closes it.
        assertEquals(19, screen());
        assertTrue((Boolean) EmulatorSetup.get(canvas, "popupVisible"));
        key(-5);
        assertEquals(false, EmulatorSetup.get(canvas, "popupVisible"));
        assertEquals(19, screen());
    }

    private static void key(int code) throws Exception {
        EmulatorSetup.key(canvas, code);
    }

    @Test
    public void changePasswordNeedsTheOldOneAndReturnsToTheLoginForm() throws Exception {
        // A wrong old password goes to screen 9 with replyCode 2, and -5 leads back to screen 3,
        // where the form was opened; the right old password then changes the server's copy.
        assertEquals("Неверный старый пароль", submit(5, 3, null, "wrong11", "newpass1", "newpass1"));
        assertEquals(9, screen());
        assertEquals(2, canvas.replyCode);
        key(-5);
        assertEquals(3, screen());
        assertEquals("Пароль изменён", submit(5, 3, null, "secret1", "newpass1", "newpass1"));
        assertEquals("newpass1", user.password);
    }

    @Test
    public void advancedPasswordIsSetOnceThenChangedWithTheOldOne() throws Exception {
        // Form 28 sets the advanced password only once; the second attempt is refused and the
        // stored value stays adv0001.
        assertEquals("Неверный пароль", submit(28, 19, null, "wrong11", "adv0001", "adv0001"));
        closeDialog();
        assertEquals("Расширенный пароль установлен", submit(28, 19, null, "secret1", "adv0001", "adv0001"));
        closeDialog();
        assertEquals("Расширенный пароль уже установлен", submit(28, 19, null, "secret1", "adv0002", "adv0002"));
        assertEquals("adv0001", user.advancedPassword);

        // Unlike form 28's refusals, a wrong old password on form 29 goes to screen 9, not a
        // dialog over the menu.
        assertEquals("Неверный старый расширенный пароль", submit(29, 19, null, "adv0009", "adv0002", "adv0002"));
        assertEquals(9, screen());
        key(-5);
        assertEquals(19, screen());
        assertEquals("Расширенный пароль изменён", submit(29, 19, null, "adv0001", "adv0002", "adv0002"));
        assertEquals("adv0002", user.advancedPassword);
        // Forms 7 and 9 set and change it as 28 and 29 do.
        assertEquals("Расширенный пароль уже установлен", submit(7, 19, null, "secret1", "adv0003", "adv0003"));
        assertEquals("Расширенный пароль изменён", submit(9, 19, null, "adv0002", "adv0003", "adv0003"));
        assertEquals("adv0003", user.advancedPassword);
    }

    @Test
    public void phoneIsBoundAndUnboundWithTheAdvancedPassword() throws Exception {
        user.advancedPassword = "adv0001";
        // Binding needs the advanced password; a refusal leaves the phone empty on the server.
        assertEquals("Неверный расширенный пароль", submit(22, 19, null, "adv0009", "13812345678", "13812345678"));
        assertEquals("", user.phone);
        closeDialog();
        assertEquals("Телефон 13812345678 привязан", submit(22, 19, null, "adv0001", "13812345678", "13812345678"));
        assertEquals("13812345678", user.phone);
        // Form 23 takes only the advanced password after the account field; unbinding twice
        // reports that no phone is bound.
        assertEquals("Телефон 13812345678 отвязан", submit(23, 19, null, "adv0001"));
        assertEquals("", user.phone);
        assertEquals("Телефон не привязан", submit(23, 19, null, "adv0001"));
    }

    @Test
    public void emailIsBoundAndUnboundWithTheAdvancedPassword() throws Exception {
        user.advancedPassword = "adv0001";
        // The confirmation copy has a leading space and is still accepted as matching.
        assertEquals("E-mail a@b.example привязан", submit(24, 19, null, "adv0001", "a@b.example", " a@b.example"));
        assertEquals("E-mail уже привязан: a@b.example", submit(24, 19, null, "adv0001", "c@d.example", "c@d.example"));
        assertEquals("Неверный расширенный пароль", submit(25, 19, null, "adv0009"));
        assertEquals("E-mail a@b.example отвязан", submit(25, 19, null, "adv0001"));
        assertEquals("", user.email);
    }

    @Test
    public void recoveryNamesWhereThePasswordWent() throws Exception {
        user.phone = "13812345678";
        // With no texts the prefilled account is sent and the default choice reports the bound
        // phone; selecting index 1 of item 1 asks for e-mail instead, and the account has none.
        assertEquals("Пароль отправлен на телефон 13812345678", submit(21, 19));
        AccountForm form = open(21, 19);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true);
        assertEquals("К счёту не привязан e-mail", ok(form));
        closeDialog();
    }

    @Test
    public void idDocumentFreezesAndUnfreezesTheAccount() throws Exception {
        user.advancedPassword = "adv0001";
        assertEquals("Номер документа не совпадает с привязанным", submit(27, 19, null, "110101"));
        AccountForm form = open(26, 19, null, "secret1", "adv0001", "Ivan", "110101");
        ((ChoiceGroup) form.get(4)).setSelectedIndex(2, true);
        assertEquals("Документ привязан", ok(form));
        assertEquals("Ivan 3 110101", user.realName + " " + user.idType + " " + user.idNumber);
        assertEquals("Документ уже привязан", submit(26, 19, null, "secret1", "adv0001", "Ivan", "220202"));

        // Freezing needs the bound ID number; while frozen, even a password change on form 5 is
        // refused with the frozen reply, and unfreezing on form 30 needs the same number.
        assertEquals("Счёт заморожен", submit(27, 19, null, "110101"));
        assertTrue(user.frozen);
        closeDialog();
        assertEquals("Счёт заморожен", submit(5, 3, null, "secret1", "newpass1", "newpass1"));
        assertEquals("Номер документа не совпадает с привязанным", submit(30, 19, null, "220202"));
        assertEquals("Счёт разморожен", submit(30, 19, null, "110101"));
        assertTrue(!user.frozen);
    }

    @Test
    public void formChecksShowTheirAlertAndSendNothing() throws Exception {
        // mode, the text fields in order (null keeps the prefilled account), the alert
        String[][] cases = {
            {"5", null, "", "newpass1", "newpass1", "用户名和密码不能为空"},
            {"5", null, "secret1", "newpass1", "newpass2", "两次输入的密码不一致！"},
            {"5", null, "secret1", "new pass", "new pass", "非法字符，用户名和密码只能为数字和英文组合。"},
            {"5", null, "secret1", "new1", "new1", "用户名和密码的长度为6～16"},
            {"28", "", "secret1", "adv0001", "adv0001", "账号不能为空"},
            {"28", null, "", "adv0001", "adv0001", "密码不能为空"},
            {"28", null, "secret1", "", "adv0001", "请输入您的高级密码"},
            {"28", null, "secret1", "adv0001", "", "请确定您的高级密码"},
            {"28", null, "secret1", "adv-001", "adv-001", "非法字符，用户名和密码只能为数字和英文组合。"},
            {"28", null, "secret1", "adv01", "adv01", "用户名和密码的长度为6～16。"},
            {"28", null, "secret1", "adv0001", "adv0002", "两次输入的高级密码不一致。"},
            {"28", null, "secret1", "secret1", "secret1", "密码和高级密码不能相同。"},
            {"29", null, "", "adv0002", "adv0002", "旧高级密码不能为空"},
            {"29", null, "adv0001", "", "adv0002", "请输入你的新高级密码"},
            {"29", null, "adv0001", "adv0002", "", "请确定您的新高级密码"},
            {"29", null, "adv0001", "adv0002", "adv0003", "两次输入的新高级密码不一致！"},
            {"29", null, "adv 001", "adv0002", "adv0002", "非法字符，账号和密码只能为数字和英文组合。"},
            {"29", null, "adv0001", "adv02", "adv02", "账号和密码的长度为6～16"},
            {"22", null, "", "13812345678", "13812345678", "高级密码不能为空"},
            {"22", null, "adv0001", "", "13812345678", "手机号不能为空"},
            {"22", null, "adv0001", "13812345678", "", "请确认手机号"},
            {"22", null, "adv0001", "1381234567", "1381234567", "手机号不正确"},
            {"22", null, "adv0001", "13812345678", "13812345679", "两次输入的手机号不一致"},
            {"22", null, "adv_001", "13812345678", "13812345678", "非法字符，账号、高级密码只能为数字和英文组合。"},
            {"22", null, "adv01", "13812345678", "13812345678", "账号、高级密码的长度为6～16"},
            {"23", null, "", "请输入账号的高级密码"},
            {"24", null, "", "a@b.example", "a@b.example", "高级密码不能为空"},
            {"24", null, "adv0001", "a@b.example", "", "邮箱不能为空"},
            {"24", null, "adv01", "a@b.example", "a@b.example", "用户名和密码的长度为6～16"},
            {"24", null, "adv0001", "a@b.example", "c@b.example", "两次输入的邮箱不一致。"},
            {"25", "", "adv0001", "账号不能为空"},
            {"25", null, " ", "高级密码不能为空"},
            {"26", null, "", "adv0001", "Ivan", "110101", "密码不能为空"},
            {"26", null, "secret1", "", "Ivan", "110101", "高级密码不能为空"},
            {"26", null, "secret1", "adv0001", "", "110101", "请输入您的真实姓名"},
            {"26", null, "secret1", "adv0001", "Ivan", "", "证件号不能为空"},
            {"27", null, "", "请输入账号绑定的证件号码"},
            {"30", "", "110101", "账号不能为空。"},
            {"21", "", "账号不能为空"},
        };
        for (String[] c : cases) {
            // Each case row is mode, then the texts, then the expected alert. Example: {"5", null,
            // "", "newpass1", "newpass1", alert} gives texts null, "", newpass1, newpass1.
            String[] texts = new String[c.length - 2];
            System.arraycopy(c, 1, texts, 0, texts.length);
            AccountForm form = open(Integer.parseInt(c[0]), 19, texts);
            // The outgoing packet is emptied before OK, so an empty packet afterwards shows that
            // this submit queued nothing.
            MainGameCanvas.getOutPacket(canvas).reset();
            form.commandAction((Command) EmulatorSetup.get(form, "okCommand"), form);
            // The mode is the assertion message, naming the failing form when a row fails.
            assertEquals(c[0], c[c.length - 1], ((Alert) EmulatorSetup.get(canvas, "alert")).getString());
            assertEquals(c[0], 0, MainGameCanvas.getOutPacket(canvas).toBytes().length);
        }
    }
}
