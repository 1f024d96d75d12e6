/*
 * Builds one of several account forms chosen by a numeric mode, then checks and submits what the
 * user enters. The modes cover login, registration, password and advanced-password changes, phone,
 * e-mail and ID binding, freezing and recovery. The constructor picks the mode's text fields and
 * popup choices, pre-fills the account from values held by the MainGameCanvas owner, and attaches
 * an OK and a back command with this form as listener. commandAction runs the same mode's checks
 * in a fixed order, shows an alert and returns at the first failure, and on success passes the
 * strings to a canvas send helper or writes a packet itself. isValidChars enforces the
 * letters-and-digits rule that most modes apply to lowercased input.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The same text fields are reused with different meanings per mode. For example, passwordField
 * holds an ID number in modes 27 and 30, and extraField holds a confirmation password, a new
 * password, a phone number or an e-mail address depending on mode.
 */
final class AccountForm extends Form implements CommandListener, ItemStateListener
{
	private Command			okCommand;
	private Command			backCommand;
	private TextField		accountField;
	private TextField		passwordField;
	/**
	 * Its meaning depends on mode: confirmation password in 4, new password in 5, advanced
	 * password in 7, 26 and 28, phone number in 8 and 22, e-mail in 24.
	 */
	private TextField		extraField;
	/**
	 * Its meaning depends on mode: a repeat of extraField in most modes, but the real-name field
	 * in modes 4 and 26.
	 */
	private TextField		confirmField;
	private TextField		idNumberField;
	private StringItem	noticeItem;
	private ChoiceGroup	choiceGroup;
	/**
	 * Set once in the constructor; commandAction uses it to pick the checks that match the layout
	 * the constructor built.
	 */
	private byte				mode;
	/**
	 * The 26 lowercase letters and 10 digits are the only characters isValidChars accepts, so
	 * callers lowercase the input first to allow upper case as well.
	 */
	private String[]		alphabet;
	/**
	 * Supplies stored account values, alerts, the network packet and screen switching; every
	 * submit path goes through it.
	 */
	private MainGameCanvas	manager;

	public AccountForm(MainGameCanvas owner, byte formMode, String title)
	{
		super(title);
		manager = owner;
		// Created before the switch, so the back command exists for every mode, while okCommand is
		// created only inside the listed cases.
		backCommand = new Command("返回", Command.CANCEL, 1);
		alphabet = new String[]
		{
			"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w",
			"x", "y", "z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
		};
		mode = formMode;
		// There is no default branch: an unlisted mode leaves the form with no items, no commands
		// and no listener, so commandAction is never reached for it.
		switch (mode)
		{
			case 3:
			{
				okCommand = new Command("确定", Command.OK, 1);
				// Mode 3 pre-fills from the canvas's text fields 0 and 1, and its OK handler
				// writes the accepted values back into the same two fields.
				accountField = new TextField("请输入账号：", MainGameCanvas.getTextField(manager, 0).text,
						16, 0);
				passwordField = new TextField("请输入密码：", MainGameCanvas.getTextField(manager, 1).text,
						16, 0);
				append(accountField);
				append(passwordField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 4:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField =
						new TextField("请输入账号：", manager.savedCredentials[0], 16, 0);
				passwordField = new TextField("请输入密码：", manager.savedCredentials[1],
						16, 0);
				// The confirmation field starts with the same saved password, so the equality
				// check on OK passes unless the user edits only one of the two.
				extraField = new TextField("请确认密码：", manager.savedCredentials[1],
						16, 0);
				confirmField = new TextField("请输入真实姓名:", "", 16, 0);
				// Certificate numbers get 18 characters, while account and password fields are
				// capped at 16.
				idNumberField = new TextField("请输入证件号：", "", 18, 0);
				String[] certificateTypes = new String[]
				{"身份证", "军官证", "护照"};
				// A POPUP ChoiceGroup always has exactly one certificate type selected.
				choiceGroup = new ChoiceGroup("选择证件类型", ChoiceGroup.POPUP, certificateTypes, null);
				append(accountField);
				append(passwordField);
				append(extraField);
				append(confirmField);
				append(choiceGroup);
				append(idNumberField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 5: //修改普通用户密码
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("输入旧密码：", "", 16, 0);
				extraField = new TextField("输入新密码：", "", 16, 0);
				confirmField = new TextField("请确认新密码：", "", 16, 0);
				noticeItem = new StringItem("说明:", "请确认您的账号和密码，只能由6~16位数字或字母组成。");
				append(noticeItem);
				append(accountField);
				append(passwordField);
				append(extraField);
				append(confirmField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 6: //登录界面
			{
				okCommand = new Command("确定", Command.OK, 1);
				// When selectedIndex is 2, only a new-password field is shown and accountField
				// stays null; the matching OK branch reads only passwordField.
				if (manager.selectedIndex != 2)
				{
					accountField =
							new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				}
				if (manager.selectedIndex == 2)
				{
					passwordField = new TextField("输入新密码：", "", 16, 0);
				}
				else
				{
					passwordField = new TextField("输入密码：", "", 16, 0);
				}
				if (manager.selectedIndex != 2)
				{
					append(accountField);
				}
				append(passwordField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 7:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("账号(必填)：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("游戏密码(必填)：", "", 16, 0);
				extraField = new TextField("高级密码(必填):", "", 16, 0);
				confirmField = new TextField("确认高级密码(必填):", "", 16, 0);
				noticeItem = new StringItem("说明:", "高级密码是用来冻结账号、找回密码、重置绑定手机号等作用。请您牢记自己的高级密码，一旦忘记则不能找回。");
				append(noticeItem);
				append(accountField);
				append(passwordField);
				append(extraField);
				append(confirmField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 8:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", MainGameCanvas.getTextField(manager, 0).text,
						16, 0);
				passwordField = new TextField("请输入高级密码：", "", 16, 0);
				// The phone field accepts digits only, holds at most 11, and starts as "13"; on OK
				// it must be exactly 11 characters long.
				extraField = new TextField("手机号(必填):", "13", 11, TextField.DECIMAL);
				append(accountField);
				append(passwordField);
				append(extraField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 9: //修改高级密码
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("输入旧高级密码：", "", 16, 0);
				extraField = new TextField("输入新高级密码", "", 16, 0);
				confirmField = new TextField("请确认新高级密码", "", 16, 0);
				noticeItem =
						new StringItem("说明:", "请确认您的账号和密码，只能由6~16位数字或字母组成。请牢记您修改的新高级密码，一旦丢失将无法找回。切记！");
				append(noticeItem);
				append(accountField);
				append(passwordField);
				append(extraField);
				append(confirmField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 24:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("请输入高级密码：", "", 16, 0);
				// E-mail fields allow up to 50 characters and, unlike most fields, are not checked
				// against the letters-and-digits rule on OK.
				extraField = new TextField("请输入邮箱地址:", "", 50, 0);
				confirmField = new TextField("请确认邮箱地址:", "", 50, 0);
				append(accountField);
				append(passwordField);
				append(extraField);
				append(confirmField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 25:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("请输入高级密码：", "", 16, 0);
				append(accountField);
				append(passwordField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 21: //找回帐号、密码
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				String[] recoveryMethods = new String[]
				{"手机找回", "邮箱找回"};
				// The selected index, 0 for phone or 1 for e-mail, is sent unchanged by the mode
				// 21 handler.
				choiceGroup = new ChoiceGroup("找回方式：", ChoiceGroup.POPUP, recoveryMethods, null);
				append(accountField);
				append(choiceGroup);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 22:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("请输入高级密码：", "", 16, 0);
				// These phone fields use constraint 0, so any characters can be typed; on OK only
				// their length and equality are checked.
				extraField = new TextField("请输入手机号：", "", 11, 0);
				confirmField = new TextField("请确认手机号：", "", 11, 0);
				append(accountField);
				append(passwordField);
				append(extraField);
				append(confirmField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 23:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("请输入高级密码：", "", 16, 0);
				append(accountField);
				append(passwordField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 26:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("请输入密码：", "", 16, 0);
				extraField = new TextField("请输入高级密码：", "", 16, 0);
				confirmField = new TextField("请输入真实姓名:", "", 16, 0);
				idNumberField = new TextField("请输入证件号：", "", 18, 0);
				String[] certificateTypes = new String[]
				{"身份证", "军官证", "护照"};
				choiceGroup = new ChoiceGroup("选择证件类型", ChoiceGroup.POPUP, certificateTypes, null);
				append(accountField);
				append(passwordField);
				append(extraField);
				append(confirmField);
				append(choiceGroup);
				append(idNumberField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 27:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				// In this mode, and in mode 30, passwordField carries the certificate number,
				// which is why its limit is 18 rather than 16.
				passwordField = new TextField("请输入证件号：", "", 18, 0);
				append(accountField);
				append(passwordField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 28:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("请输入密码：", "", 16, 0);
				extraField = new TextField("请输入高级密码：", "", 16, 0);
				confirmField = new TextField("请确认高级密码：", "", 16, 0);
				append(accountField);
				append(passwordField);
				append(extraField);
				append(confirmField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 30:
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("请输入证件号码：", "", 18, 0);
				append(accountField);
				append(passwordField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
			case 29: // 二级密码修改
			{
				okCommand = new Command("确定", Command.OK, 1);
				accountField = new TextField("请输入账号：", GameData.slotNames[0], 16, 0);
				passwordField = new TextField("请输入旧高级密码：", "", 16, 0);
				extraField = new TextField("请输入新高级密码：", "", 16, 0);
				confirmField = new TextField("请确认新高级密码：", "", 16, 0);
				append(accountField);
				append(passwordField);
				append(extraField);
				append(confirmField);
				addCommand(okCommand);
				addCommand(backCommand);
				setCommandListener(this);
				return;
			}
		}
	}

	/**
	 * Handles OK and back for the current mode. On OK, each failed check shows an alert and
	 * returns without reaching the final show(). A passing branch sends its data and then falls
	 * through to manager.show(), except mode 6, which returns itself. Back resets subStep and may
	 * switch screens before show().
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == okCommand)
		{
			if (mode == 3)
			{
				// Emptiness is tested on trimmed text, so an all-space entry counts as empty. The
				// later length test uses the untrimmed text, but any space would already have
				// failed isValidChars.
				if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals(""))
				{
					manager.showAlert("用户名和密码不能为空", 2000);
					return;
				}
				// Lowercasing first lets "Abc123" pass, because the alphabet holds only lowercase
				// letters.
				if (!isValidChars(accountField.getString().toLowerCase()) ||
						!isValidChars(passwordField.getString().toLowerCase()))
				{
					manager.showAlert("非法字符，用户名和密码只能为数字和英文组合。", 2000);
					return;
				}
				// Only the minimum is checked here; the 16-character maximum comes from the
				// TextField size. For example, "abc12" (5 characters) fails, while "abc123"
				// passes.
				if (accountField.getString().length() < 6 || passwordField.getString().length() < 6)
				{
					manager.showAlert("用户名和密码的长度为6～16", 2000);
					return;
				}
				// The accepted values are copied back into the canvas's own text fields before
				// focus moves within the canvas form.
				MainGameCanvas.getTextField(manager, 0).setText(accountField.getString(), true);
				MainGameCanvas.getTextField(manager, 1).setText(passwordField.getString(), false);
				manager.form.focus((byte) 5);
			}
			else if (mode == 4)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				if (passwordField.getString().trim().equals("") || extraField.getString().trim().equals(""))
				{
					manager.showAlert("密码不能为空", 2000);
					return;
				}
				// This is an exact comparison without trimming, so "abc123" and "abc123 " count as
				// different.
				if (!passwordField.getString().equals(extraField.getString()))
				{
					manager.showAlert("两次输入的密码不一致。", 2000);
					return;
				}
				if (!isValidChars(accountField.getString().toLowerCase()) ||
						!isValidChars(passwordField.getString().toLowerCase()))
				{
					manager.showAlert("非法字符，账号和密码只能为数字和英文组合。", 2000);
					return;
				}
				if (accountField.getString().length() < 6 || passwordField.getString().length() < 6)
				{
					manager.showAlert("账号和密码的长度为6～16位。", 2000);
					return;
				}
				if (confirmField.getString().trim().equals(""))
				{
					manager.showAlert("请输入您的真实姓名", 2000);
					return;
				}
				if (idNumberField.getString().trim().equals(""))
				{
					manager.showAlert("请输入证件号", 2000);
					return;
				}
				// The account and password are stored in the canvas credential array before the
				// registration is sent.
				MainGameCanvas.getCredentials(manager)[0] = accountField.getString();
				MainGameCanvas.getCredentials(manager)[1] = passwordField.getString();
				// The popup index is shifted by one, so 身份证 sends 1, 军官证 sends 2 and 护照 sends 3.
				MainGameCanvas.sendRegistration(manager, accountField.getString(), passwordField.getString(),
						confirmField.getString(), (byte) (choiceGroup.getSelectedIndex() + 1),
						idNumberField.getString());
				MainGameCanvas.setLoginScreen(manager, (byte) 3);
				manager.setScreen((byte) 9, MainGameCanvas.getScreenId(manager));
			}
			else if (mode == 5)
			{
				// All four fields must be non-empty before any comparison is made.
				if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals("")
						|| extraField.getString().trim().equals("") || confirmField.getString().trim().equals(""))
				{
					manager.showAlert("用户名和密码不能为空", 2000);
					return;
				}
				if (!extraField.getString().equals(confirmField.getString()))
				{
					manager.showAlert("两次输入的密码不一致！", 2000);
					return;
				}
				if (!isValidChars(accountField.getString().toLowerCase()) ||
						!isValidChars(passwordField.getString().toLowerCase()) ||
						!isValidChars(extraField.getString().toLowerCase()) ||
						!isValidChars(confirmField.getString().toLowerCase()))
				{
					manager.showAlert("非法字符，用户名和密码只能为数字和英文组合。", 2000);
					return;
				}
				// confirmField has no length test of its own, but it already equals extraField, so
				// it has the same length.
				if (accountField.getString().length() < 6 || extraField.getString().length() < 6 ||
						passwordField.getString().length() < 6)
				{
					manager.showAlert("用户名和密码的长度为6～16", 2000);
					return;
				}
				// The last argument, 0, marks a normal password change; modes 9 and 29 call the
				// same helper with 1.
				MainGameCanvas.sendChangePassword(manager, accountField.getString(), passwordField.getString(),
						extraField.getString(), (byte) 0);
				manager.setScreen((byte) 9, (byte) 3);
			}
			else if (mode == 6)	//登录界面
			{
				// With selectedIndex 2 the form has only the password field, so only that field is
				// validated and saved, with no minimum length check.
				if (manager.selectedIndex == 2)
				{
					if (passwordField.getString().trim().equals(""))
					{
						manager.showAlert("用户名和密码不能为空", 2000);
					}
					else if (!isValidChars(passwordField.getString().toLowerCase()))
					{
						manager.showAlert("非法字符，用户名和密码只能为数字和英文组合。", 2000);
					}
					else
					{
						// show() runs before the new password is stored; the screen change below
						// still happens because it sits outside this if/else chain.
						manager.show();
						manager.savedCredentials[1] = passwordField.getString();
					}
				}
				else if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals(""))
				{
					manager.showAlert("用户名和密码不能为空", 2000);
				}
				else if (!isValidChars(accountField.getString().toLowerCase()) ||
						!isValidChars(passwordField.getString().toLowerCase()))
				{
					manager.showAlert("非法字符，用户名和密码只能为数字和英文组合。", 2000);
				}
				else if (accountField.getString().length() < 6 || passwordField.getString().length() < 6)
				{
					manager.showAlert("用户名和密码的长度为6～16", 2000);
				}
				else
				{
					manager.show();
					manager.savedCredentials[0] = accountField.getString();
					manager.savedCredentials[1] = passwordField.getString();
				}
				// These run whether or not the checks above passed. The early return also skips
				// the show() call at the end of the method.
				manager.subStep = 1;
				manager.setScreen((byte) 1, MainGameCanvas.getScreenId(manager));
				return;
			}
			else if (mode == 28 || mode == 7)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				if (passwordField.getString().trim().equals(""))
				{
					manager.showAlert("密码不能为空", 2000);
					return;
				}
				if (extraField.getString().trim().equals(""))
				{
					manager.showAlert("请输入您的高级密码", 2000);
					return;
				}
				if (confirmField.getString().trim().equals(""))
				{
					manager.showAlert("请确定您的高级密码", 2000);
					return;
				}
				if (!isValidChars(accountField.getString().toLowerCase()) ||
						!isValidChars(passwordField.getString().toLowerCase()) ||
						!isValidChars(extraField.getString().toLowerCase()) ||
						!isValidChars(confirmField.getString().toLowerCase()))
				{
					manager.showAlert("非法字符，用户名和密码只能为数字和英文组合。", 2000);
					return;
				}
				if (accountField.getString().length() < 6 || passwordField.getString().length() < 6 ||
						extraField.getString().length() < 6 || confirmField.getString().length() < 6)
				{
					manager.showAlert("用户名和密码的长度为6～16。", 2000);
					return;
				}
				if (!extraField.getString().equals(confirmField.getString()))
				{
					manager.showAlert("两次输入的高级密码不一致。", 2000);
					return;
				}
				// At this point confirmField equals extraField, so this test rejects an advanced
				// password identical to the game password.
				if (passwordField.getString().equals(confirmField.getString()))
				{
					manager.showAlert("密码和高级密码不能相同。", 2000);
					return;
				}
				// No screen change follows here; control falls through to the show() at the end of
				// the method.
				MainGameCanvas.sendSetAdvancedPassword(manager, accountField.getString(), passwordField.getString(),
						extraField.getString());
			}
			else if (mode == 8)
			{
				if (accountField.getString().trim().equals("") || passwordField.getString().trim().equals(""))
				{
					manager.showAlert("用户名和密码不能为空", 2000);
					return;
				}
				if (!isValidChars(accountField.getString().toLowerCase()) ||
						!isValidChars(passwordField.getString().toLowerCase()))
				{
					manager.showAlert("非法字符，用户名和密码只能为数字和英文组合。", 2000);
					return;
				}
				if (accountField.getString().length() < 6 || passwordField.getString().length() < 6)
				{
					manager.showAlert("用户名和密码的长度为6～16。", 2000);
					return;
				}
				// This is the same as requiring a length of exactly 11. For example, the untouched
				// default "13" has length 2 and is rejected.
				if (extraField.getString().length() < 11 || extraField.getString().length() > 11)
				{
					manager.showAlert("请输入正确的11位手机号码。", 2000);
					return;
				}
				manager.show();
				// show() runs before the packet is built and again at the end of this
				// method. The packet is started with reset(), then four fixed bytes and the
				// account, advanced password and phone strings are written in this order before
				// sending with 21.
				MainGameCanvas.getOutPacket(manager).reset();
				MainGameCanvas.getOutPacket(manager).writeByte((byte) 1);
				MainGameCanvas.getOutPacket(manager).writeByte((byte) 5);
				MainGameCanvas.getOutPacket(manager).writeByte((byte) 2);
				MainGameCanvas.getOutPacket(manager).writeByte((byte) 11);
				MainGameCanvas.getOutPacket(manager).writeString(accountField.getString());
				MainGameCanvas.getOutPacket(manager).writeString(passwordField.getString());
				MainGameCanvas.getOutPacket(manager).writeString(extraField.getString());
				manager.network.send((byte) 21);
				// After this screen change, control falls through to a second manager.show() at
				// the end of the method.
				manager.setScreen((byte) 9, (byte) 19);
			}
			else if (mode == 29 || mode == 9)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				if (passwordField.getString().trim().equals(""))
				{
					manager.showAlert("旧高级密码不能为空", 2000);
					return;
				}
				if (extraField.getString().trim().equals(""))
				{
					manager.showAlert("请输入你的新高级密码", 2000);
					return;
				}
				if (confirmField.getString().trim().equals(""))
				{
					manager.showAlert("请确定您的新高级密码", 2000);
					return;
				}
				// The match between the new advanced password and its confirmation is tested
				// before the character and length rules.
				if (!extraField.getString().equals(confirmField.getString()))
				{
					manager.showAlert("两次输入的新高级密码不一致！", 2000);
					return;
				}
				if (!isValidChars(accountField.getString().toLowerCase()) ||
						!isValidChars(passwordField.getString().toLowerCase()) ||
						!isValidChars(extraField.getString().toLowerCase()) ||
						!isValidChars(confirmField.getString().toLowerCase()))
				{
					manager.showAlert("非法字符，账号和密码只能为数字和英文组合。", 2000);
					return;
				}
				// confirmField is not length-checked directly; its equality with extraField above
				// already implies the same length.
				if (accountField.getString().length() < 6 || extraField.getString().length() < 6 ||
						passwordField.getString().length() < 6)
				{
					manager.showAlert("账号和密码的长度为6～16", 2000);
					return;
				}
				// The flag 1 selects an advanced-password change through the same helper that mode
				// 5 calls with 0.
				MainGameCanvas.sendChangePassword(manager, accountField.getString(), passwordField.getString(),
						extraField.getString(), (byte) 1);
				manager.setScreen((byte) 9, (byte) 19);
			}
			else if (mode == 24)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				if (passwordField.getString().trim().equals(""))
				{
					manager.showAlert("高级密码不能为空", 2000);
					return;
				}
				if (extraField.getString().trim().equals("") || confirmField.getString().trim().equals(""))
				{
					manager.showAlert("邮箱不能为空", 2000);
					return;
				}
				// Only the account and advanced password have a minimum length here; the e-mail
				// fields just need to be non-empty and match.
				if (accountField.getString().length() < 6 || passwordField.getString().length() < 6)
				{
					manager.showAlert("用户名和密码的长度为6～16", 2000);
					return;
				}
				// The two addresses are compared after trimming, so surrounding spaces do not
				// cause a mismatch.
				if (!extraField.getString().trim().equals(confirmField.getString().trim()))
				{
					manager.showAlert("两次输入的邮箱不一致。", 2000);
					return;
				}
				MainGameCanvas.sendBindEmail(manager, accountField.getString(), passwordField.getString(),
						extraField.getString());
			}
			else if (mode == 25)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				if (passwordField.getString().trim().equals(""))
				{
					manager.showAlert("高级密码不能为空", 2000);
					return;
				}
				// Mode 25 checks only that both fields are non-empty before sending the account
				// and advanced password.
				MainGameCanvas.sendUnbindEmail(manager, accountField.getString(), passwordField.getString());
			}
			else if (mode == 26)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				if (passwordField.getString().trim().equals(""))
				{
					manager.showAlert("密码不能为空", 2000);
					return;
				}
				if (extraField.getString().trim().equals(""))
				{
					manager.showAlert("高级密码不能为空", 2000);
					return;
				}
				if (confirmField.getString().trim().equals(""))
				{
					manager.showAlert("请输入您的真实姓名", 2000);
					return;
				}
				if (idNumberField.getString().trim().equals(""))
				{
					manager.showAlert("证件号不能为空", 2000);
					return;
				}
				// The certificate type uses the same index-plus-one mapping as registration in
				// mode 4.
				MainGameCanvas.sendBindIdDocument(manager, accountField.getString(), passwordField.getString(),
						extraField.getString(), confirmField.getString(), (byte) (1 + choiceGroup.getSelectedIndex()),
						idNumberField.getString());
			}
			else if (mode == 27)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				if (passwordField.getString().trim().equals(""))
				{
					manager.showAlert("请输入账号绑定的证件号码", 2000);
					return;
				}
				// Sends the account together with the certificate number typed into passwordField;
				// mode 30 below does the same through the unfreeze helper.
				MainGameCanvas.sendFreezeAccount(manager, accountField.getString(), passwordField.getString());
			}
			else if (mode == 30)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空。", 2000);
					return;
				}
				if (passwordField.getString().trim().equals(""))
				{
					manager.showAlert("请输入账号绑定的证件号码", 2000);
					return;
				}
				MainGameCanvas.sendUnfreezeAccount(manager, accountField.getString(), passwordField.getString());
			}
			else if (mode == 22)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				if (passwordField.getString().trim().equals(""))
				{
					manager.showAlert("高级密码不能为空", 2000);
					return;
				}
				// The phone fields are tested untrimmed here, so spaces count toward the
				// 11-character length test that follows.
				if (extraField.getString().equals(""))
				{
					manager.showAlert("手机号不能为空", 2000);
					return;
				}
				if (confirmField.getString().equals(""))
				{
					manager.showAlert("请确认手机号", 2000);
					return;
				}
				if (extraField.getString().length() != 11)
				{
					manager.showAlert("手机号不正确", 2000);
					return;
				}
				// The trimmed comparison runs after the length test, so both entries must already
				// be 11 characters and then agree.
				if (!extraField.getString().trim().equals(confirmField.getString().trim()))
				{
					manager.showAlert("两次输入的手机号不一致", 2000);
					return;
				}
				if (!isValidChars(accountField.getString().toLowerCase()) ||
						!isValidChars(passwordField.getString().toLowerCase()))
				{
					manager.showAlert("非法字符，账号、高级密码只能为数字和英文组合。", 2000);
					return;
				}
				if (accountField.getString().length() < 6 || passwordField.getString().length() < 6)
				{
					manager.showAlert("账号、高级密码的长度为6～16", 2000);
					return;
				}
				MainGameCanvas.sendBindPhone(manager, accountField.getString(), passwordField.getString(),
						extraField.getString());
			}
			else if (mode == 23)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				if (passwordField.getString().trim().equals(""))
				{
					manager.showAlert("请输入账号的高级密码", 2000);
					return;
				}
				MainGameCanvas.sendUnbindPhone(manager, accountField.getString(), passwordField.getString());
			}
			else if (mode == 21)
			{
				if (accountField.getString().trim().equals(""))
				{
					manager.showAlert("账号不能为空", 2000);
					return;
				}
				// The index is cast directly, 0 for phone and 1 for e-mail, with no offset.
				MainGameCanvas.sendRecoverPassword(manager, accountField.getString(),
						(byte) choiceGroup.getSelectedIndex());
			}
			else
			{
				// Any other mode does nothing on OK and skips the final show().
				return;
			}
		}
		else if (command == backCommand)
		{
			// Back always clears subStep, then changes screens only when the canvas is on screen
			// 9; in every case it falls through to show().
			manager.subStep = 0;
			if (MainGameCanvas.getScreenId(manager) == 9)
			{
				manager.setScreen((byte) 6, (byte) 9);
			}
		}
		else
		{
			return;
		}
		// Reached after a successful OK in every mode except 6, and after every back command.
		manager.show();
	}

	public final void itemStateChanged(Item item)
	{
	}

	/**
	 * Returns true only if every character of text is one of the 36 alphabet entries. For example,
	 * "abc_12" fails on "_", and an empty string returns true because the loop never runs. Callers
	 * check for emptiness separately and lowercase the text before calling.
	 */
	private boolean isValidChars(String text)
	{
		boolean valid = true;
		for (int i = 0; i < text.length(); i++)
		{
			// Each character is taken as a one-character substring and compared by linear scan
			// against the alphabet entries.
			String token = text.substring(i, i + 1);
			boolean found = false;
			for (int j = 0; j < alphabet.length; j++)
			{
				if (token.equals(alphabet[j]))
				{
					found = true;
					break;
				}
			}
			// The scan continues past the first bad character; the result is the same, but the
			// whole string is always walked.
			if (!found)
			{
				valid = false;
			}
		}
		return valid;
	}
}
