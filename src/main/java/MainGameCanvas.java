/*
 * Runs the login and setup screens that come before the game: a loop thread reads the last key,
 * handles it for the current screenId, then paints that screen and flushes, about every 100 ms.
 * Server replies arrive through the static handlePacket. It decodes a command byte from inPacket
 * and sets replyCode, popupMessage and shared GameData fields, which the waiting screen 9 then
 * turns into dialogs or screen switches. Each request is built in the single shared outPacket by
 * reset, writes and then network.send with a command byte, so one request must be fully written
 * before the next reset. setScreen is the common transition step, and enterGame stops the loop and
 * hands the display to GameScreen.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Acts as the GameView for other code and as the Runnable for the loop thread that the constructor
 * starts; both the loop thread and handlePacket's caller read and write its fields.
 */
public final class MainGameCanvas extends GameCanvas implements GameView, Runnable {

    // 1: device report requested, 2: report sent, 3: reply received, -1: done
    private static byte handshakeState = -1;
    private static String cachedText = null;
    /**
     * Read when the login form is built to prefill name and password, and in loadServerList to
     * decide whether those two values are written to storage; the login form's choice item updates
     * it.
     */
    public static boolean rememberLogin = true;
    /**
     * Counts successful replies to the registration request, capped at 127 so it fits the byte
     * that sendRegistration writes; while it is nonzero, retryToken is sent after it.
     */
    public static byte retryCount = 0;
    /**
     * Takes the account name from the last registration request when a registration reply reports
     * success, so the next registration request can carry it.
     */
    public static String retryToken = "";

    /**
     * Set only when hideNotify stopped the menu music, so showNotify restarts the music only if
     * this canvas was the one that stopped it.
     */
    private boolean musicWasPlaying = false;
    /**
     * Called when the canvas leaves the display, for example when an account form or alert
     * replaces it; only screen 1 plays music, so only that screen needs stopping.
     */
    protected final void hideNotify() {
        if (GameData.soundEnabled && this.screenId == 1) {
            GameData.music.stop();
            this.musicWasPlaying = true;
        }
    }
    /**
     * Restarts the menu track from the start, not from where it stopped, and clears the flag so a
     * second showNotify does not play it again.
     */
    protected final void showNotify() {
        if (GameData.soundEnabled && this.screenId == 1 && this.musicWasPlaying) {
            GameData.music.play("/mid/0.mid");
            this.musicWasPlaying = false;
        }
    }
    private final GameMIDlet midlet;
    /**
     * -1 means off. Any other value makes the waiting screen count it up once per painted frame;
     * at 400, which is at least 40 s at the 100 ms frame rate, the wait is treated as timed out.
     */
    public short idleTimer;
    /**
     * Set by requestResend and consumed once by the handshake step on screen 9, which then sends
     * only the user name.
     */
    private boolean pendingResend;
    private PacketBuffer outPacket;
    private PacketBuffer inPacket;
    /**
     * Byte length of the last received packet; loadServerList uses it as an upper bound on the
     * server count it will accept.
     */
    private int inPacketLength;
    /**
     * Result code of the last server reply, written by handlePacket and read by the loop, hence
     * volatile. 0 means no reply yet and 0x0A also keeps the waiting screen on its loading
     * animation; 0x0B marks a network failure, and 1, 2, 3, 20 and 21 select the outcomes screen 9
     * handles.
     */
    public volatile int replyCode;
    private Graphics screenGraphics;
    NetworkClient network;
    /**
     * -1000 means no key. The loop clears it after every frame, so at most one key is handled per
     * frame, and a later key overwrites an earlier one that was not yet handled.
     */
    private volatile int lastKey;
    /**
     * Keys are handled only while this is true. keyReleased stores its key with this false, so a
     * press and release that both land between two frames are dropped.
     */
    private volatile boolean keyHeld;
    /**
     * Counts 0 to 79 and wraps; entering screen 9 resets it to 0.
     */
    private byte frameCounter;
    private volatile boolean running;
    /**
     * Indexed by the status byte of each server row in loadServerList; a status outside 0 to 4
     * gets an empty label.
     */
    private String[] statusLabels;
    /**
     * Five slots; slots 0 and 1 are copied into GameData.slotNames and savedCredentials when a
     * registration or quick-start reply succeeds. getCredentials hands this same array to other
     * code.
     */
    private String[] credentials;
    /**
     * One row per server with six columns: id, name, address, status label, load and notice text.
     * A non-empty notice in column 5 stops that server from being entered.
     */
    private String[][] serverList;
    /**
     * One inner array per about page; aboutPageCount is fixed from its length at construction.
     */
    private final String[][] aboutInfo;
    private int aboutPage;
    private final int aboutPageCount;
    private String helpText;
    private int helpScroll;
    /**
     * Page count of the help text, recomputed each time screen 4 is painted, so scrolling keys use
     * the value from the last painted frame.
     */
    private int helpLineCount;
    /**
     * Current screen. Values used here are 1 menu, 3 login form, 4 help, 5 about, 6 server list, 9
     * waiting for a reply, 11 message, 13 exit confirmation, 14 promotion panel, 16 network
     * choice, 17 intro and sound question, 18 automatic login, 19 account security menu, 88
     * notice.
     */
    private byte screenId;
    /**
     * Second argument of the last setScreen. Screen 9 uses it to decide how a reply is shown and
     * where keys lead, and screens 11 and 88 return through it.
     */
    private byte returnScreen;
    /**
     * Selected menu entry on screen 1, chosen row on screen 6, and the slot setInputText writes on
     * screen 3.
     */
    private int cursor;
    /**
     * Overlay flag on screens 1 and 6: nonzero shows a message over the screen until a key or
     * drawToast clears it. setScreen resets it to 0.
     */
    private byte subState;
    private Image titleImage;
    private Image loadingImage;
    private Image buttonBody;
    private Image buttonEdge;
    private Image tabImage;
    private Image tabImageActive;
    /**
     * Raw text bytes from resource /a; textIndex from /b locates entries in it, and entry 0 is the
     * help text.
     */
    private byte[] textData;
    private short[] textIndex;
    public boolean serverInfoReady;
    UiForm form;
    private UiPanel panel;
    private byte splashCounter;
    /**
     * Step within a screen. On screen 3: 0 form, 6 network choice, 7 toast after the store repair.
     * On screen 9 it separates the registration path (1) from plain login (0).
     */
    byte subStep;
    /**
     * 2 for an empty name and 3 for an empty password on the login form; the next confirm only
     * clears it. Item 8 sets it to 4 when it opens the password form.
     */
    private byte inputError;
    /**
     * Two values set before openAccountForm is called from registration results, recovery replies
     * and notice confirmation, or blanked when the form should start empty.
     */
    String[] savedCredentials;
    private byte tempMode;
    private int tempCount;
    private boolean introActive;
    private String[] introLines;
    /**
     * Alpha of the black fade drawn over the intro text, raised by 10 each frame until it reaches
     * 245 or more.
     */
    private int introAlpha;
    private RichText scrollText;
    /**
     * Notice lines per page in a 138 px tall area; for example a 13 px font gives 138 / 13 = 10
     * lines.
     */
    private final int itemsPerPage;
    /**
     * Index of the first visible notice line; it moves by whole pages of itemsPerPage.
     */
    private int scrollOffset;
    private int animTick;
    private String messageText;
    private Image buttonImage;
    private Image lineImage;
    private int spareCounter;
    private boolean alertShown;
    /**
     * Cycles 0 to 121 and then back to 0; setInputText resets it when the password gets longer.
     */
    private byte blinkTimer;
    boolean dialogOpen;
    private String lastUser;
    private boolean waitingReply;
    private String popupMessage;
    /**
     * Value from a registration reply with status 4; it is used once to prefill the next
     * registration form after reply 2 and then set to "".
     */
    private String pendingPassword;
    /**
     * Frame count of the current toast; drawToast shows it for 12 frames.
     */
    private byte hintTimer;
    /**
     * Highlighted network on screens 3 and 16 and highlighted row on screen 19.
     */
    byte selectedIndex;
    private String[] networkNames;
    private String[] hintTexts;
    private int animFrame;
    /**
     * Per-row limit for animFrame on screen 19. The hint text moves up 5 px for every 10 frames,
     * so a limit of 150 scrolls it up to 75 px before it jumps back; 0 keeps it still.
     */
    private int[] frameDelays;
    private String[] wrappedHint;
    private String[] menuItems;
    private boolean popupVisible;
    private byte menuCount;
    private AccountForm promptScreen;
    private Alert alert;
    private String noticeTitle;
    private String serviceUrl;
    private boolean linkSelected;
    /**
     * The notice is requested only until a reply has filled it; until then screen 88 shows a
     * spinner.
     */
    private boolean noticeReceived;
    private String noticeText;
    /**
     * Line count of the notice body without the link line. Scrolling past it selects the link
     * first, and only then moves the page.
     */
    private int noticeLineCount;

    /**
     * Builds a 176x208 full-screen canvas; super(false) keeps key events on, so keyPressed and
     * keyReleased are called.
     */
    public MainGameCanvas(GameMIDlet midlet) {
        super(false);

        this.idleTimer = -1;
        this.pendingResend = false;
        this.outPacket = new PacketBuffer();
        this.inPacket = new PacketBuffer();
        this.replyCode = 0;
        this.lastKey = -1000;
        this.keyHeld = false;
        this.frameCounter = 0;
        this.running = true;
        this.statusLabels = new String[]{"\u042f\u0441\u043d\u043e", "\u0413\u043e\u0440\u044f\u0447\u0438\u0439", "\u0417\u0430\u043d\u044f\u0442\u044b\u0439", "满员", "Поддерживать"};
        this.credentials = new String[]{"", "", "", "", ""};
        this.serverList = null;
        this.aboutInfo = new String[][]{
            {
                "Copyright Statement:",
                "Examplesoft Чупин, Все права защищены",
                "24-часовая Сервисная служба Телефон:",
                "010-55501234",
                "Наказанию священника Сеть:",
                "wap.examplesoft.example"
            }
        };
        this.aboutPage = 0;
        this.aboutPageCount = this.aboutInfo.length;
        this.helpScroll = 0;
        this.screenId = 17;
        this.returnScreen = 1;
        this.cursor = 0;
        this.subState = 0;
        this.titleImage = null;
        this.loadingImage = null;
        this.serverInfoReady = false;
        this.splashCounter = 0;
        this.subStep = 0;
        this.inputError = 0;
        this.savedCredentials = new String[2];
        this.tempMode = 0;
        this.tempCount = 0;
        this.introActive = true;
        this.introLines = new String[]{"Консультирование по вопросам здорового Игры",
            "Не поддавайтесь плохой игре, отказался пиратские игры.",
            "Обратите внимание, что самозащиты, защиты от обманули.",
            "Умеренно игры преимущество мозга, зависимость игры вредны для здоровья.",
            "Расписание на здоровую жизнь."};
        this.introAlpha = 0;
        // Derived from font height, so the page size of the notice changes with the device font.
        this.itemsPerPage = 138 / GameData.fontHeight;
        this.scrollOffset = 0;
        this.animTick = 0;
        this.messageText = "";
        this.spareCounter = 0;
        this.alertShown = false;
        this.blinkTimer = 40;
        this.dialogOpen = false;
        this.lastUser = "";
        this.waitingReply = false;
        this.popupMessage = "";
        this.hintTimer = 0;
        this.selectedIndex = 0;
        this.networkNames = new String[]{"CMWAP ", "CMNET ", "UNINET"};
        this.hintTexts = new String[]{"Если вы забыли свой пароль учетной записи, вы можете сделать, \"пароль получить\" операция чтобы получить пароль, составляют операции ввести обязательную силу или обязательный почты номер телефона.", "Расширенный пароль от 6 до 16 цифр или букв, пароль, используемый для привязки расширенный номер мобильного телефона, связывают почты, номер мобильного телефона не может не поднимать, так что роль связующих почты решение. Игра торговли, отбрасываются реквизит аукциона сборов и других операций.", "Расширенный пароль от 6 до 16 цифр или букв, пароль можно изменить расширенный высокого уровня пароль, чтобы изменить Ваш пересмотренный кодекс требует от вас предоставить старый старший высокого уровня пароль, если вы забыли свой старший пароль, Вы можете по факсу копию документа службы, который будет сброшен.", "При привязке счета мобильного телефона, вы можете использовать телефон обязан восстановить пароль учетной записи.", "Мобильное решение может быть привязана к отмене вы связали номер мобильного телефона, сотового телефона решение связано с необходимость ввести свой номер счета и пароль учетной записи старшего.", "При привязке почты, вы можете использовать обязательного получения почты пароль учетной записи. Переплетные потребностей и старших пароль учетной записи.", "Электронная почта решение, которое у вас есть обязательный связи с лифтом в почтовый ящик, почтовый ящик, необходимо предоставить Вам решение решение связано на этот счет и счета связаны с высоким уровнем пароль.", "Обязательных документов, Вы должны вести самостоятельно действительный номер сертификата, а также необходимость связать номер счета, пароль, расширенный пароль, идентификационный номер изменения необходимо обращаться в службу сервиса и предоставляет копии соответствующих документов.", "Добро пожаловать к Богу, чтобы наказать мир, мы будем случайным образом распределены роли", "Когда ваш счет заморожен, вы можете ввести номер своего счета и обязательных документов, которые выполняют свои счета разморожены."};
        this.animFrame = 0;
        this.frameDelays = new int[]{80, 150, 160, 0, 50, 50, 50, 80, 70, 50};
        this.menuItems = new String[]{"Забыли пароль?", "设置高级密码", "Изменить высокого уровня паролей", "Сотовый телефон", "Мобильные отсоединения", "Email Переплетные", "Электронная почта решение привязать", "证件绑定", "Замораживание счетов", "账号解冻"};
        this.popupVisible = false;
        this.menuCount = 6;
        this.promptScreen = null;
        this.alert = null;
        this.noticeTitle = "";
        this.serviceUrl = "";
        this.linkSelected = false;
        this.noticeReceived = false;
        this.noticeText = "";

        // The loop draws through this Graphics into the canvas's off-screen buffer, and
        // flushGraphics puts it on screen.
        this.setFullScreenMode(true);
        this.screenGraphics = this.getGraphics();
        this.midlet = midlet;
        this.idleTimer = -1;

        // Both fields are still null here, so the title and loading images are loaded on every
        // construction; screen 1 later loads a background only if titleImage is null again.
        if (this.titleImage == null) {
            this.titleImage = GfxUtil.loadImage("/Main_Title.png");
        }
        if (this.loadingImage == null) {
            this.loadingImage = GfxUtil.loadImage("/loading1.png");
        }
        this.buttonBody = GfxUtil.loadImage("/mm1.png");
        this.buttonEdge = GfxUtil.loadImage("/mm2.png");
        this.tabImage = GfxUtil.loadImage("/mm4.png");
        this.tabImageActive = GfxUtil.loadImage("/mm5.png");

        try {
            // Reads the whole text resource in one read sized by available(); an IOException is
            // only printed, so textData or textIndex can stay null.
            InputStream stream = this.getClass().getResourceAsStream("/a");
            this.textData = new byte[stream.available()];
            stream.read(this.textData);
            stream.close();
            stream = this.getClass().getResourceAsStream("/b");
            this.textIndex = GfxUtil.readShorts(stream);
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // The loop thread starts here, before the network client is created and before the first
        // screen is chosen.
        new Thread(this).start();

        this.network = new NetworkClient(this);
        this.network.start();

        // Picks the first screen: a pending refresh goes to screen 18, which logs in on its own
        // after 10 frames. The MIDlet's loaded flag goes straight to the menu and is consumed
        // here. Otherwise the intro and sound question on screen 17 come first.
        if (GameData.refreshPending) {
            this.setScreen((byte) 18, (byte) 3);
        } else if (GameMIDlet.loaded) {
            this.setScreen((byte) 1, (byte) 1);
            GameMIDlet.loaded = false;
        } else {
            this.setScreen((byte) 17, (byte) 17);
        }
    }

    /**
     * Leaves the pre-game screens for good. The loop flag is cleared, images and shared caches are
     * released so they can be collected, the network client and the store are closed, and the
     * display moves to the game screen.
     */
    private void enterGame() {
        this.running = false;
        this.titleImage = null;
        this.loadingImage = null;
        GfxUtil.bgCache = null;
        GfxUtil.iconCache = null;
        this.buttonBody = null;
        this.buttonEdge = null;
        this.tabImage = null;
        this.tabImageActive = null;
        // Releases shared references held by other objects so the pre-game images and forms can be
        // collected once the display moves on.
        GameMIDlet.gameState.view = null;
        this.network.stop();
        Storage.closeStore();
        this.idleTimer = -1;
        this.midlet.mainScreen = null;
        // An existing game screen is reused; only the first entry creates one.
        if (this.midlet.gameScreen == null) {
            this.midlet.gameScreen = new GameScreen(this.midlet);
        }
        Display.getDisplay(this.midlet).setCurrent(this.midlet.gameScreen);
        GameData.refreshPending = false;
        System.gc();
    }

    /**
     * Each pass handles at most one key, paints the current screen while running is still true,
     * and then sleeps the rest of a 100 ms frame. It ends after enterGame clears running.
     */
    public final void run() {
        while (this.running) {
            int key;
            // Wraps 0 to 79 so each value repeats every 80 frames.
            if (this.frameCounter == 79) {
                this.frameCounter = 0;
            } else {
                this.frameCounter++;
            }
            long start = GfxUtil.now();
            // Counts 0 to 121 and back to 0; at 100 ms per frame one cycle lasts about 12 s.
            if (this.blinkTimer <= 0x78) {
                this.blinkTimer++;
            } else {
                this.blinkTimer = 0;
            }
            // A break out of this labelled block skips the screen handlers but still clears the
            // key and paints.
            keys:
            if (this.lastKey != -1000 && this.keyHeld && !GameData.paused) {
                // An open popup takes the key first: 0-5 or -6 closes it and, on screen 3 step 6,
                // also applies the chosen network; -7 only closes it. Only on screen 9 does the
                // same key then also reach the screen handler.
                if (this.popupVisible) {
                    if (this.lastKey == -5 || this.lastKey == -6) {
                        if (this.screenId == 3 && this.subStep == 6) {
                            GameData.networkChoice = this.selectedIndex;
                            selectServer();
                            this.subStep = 0;
                        }
                        this.popupMessage = "";
                        this.popupVisible = false;
                    }
                    if (this.lastKey == -7) {
                        this.popupMessage = "";
                        this.popupVisible = false;
                    }
                    if (this.screenId != 9) {
                        break keys;
                    }
                }
                switch (this.screenId) {
                    // Menu navigation happens only with no overlay and subStep 0; with an overlay,
                    // -5 or -7 only dismisses it.
                    case 1:
                        if (this.subState == 0) {
                            key = this.lastKey;
                            if (this.subStep == 0) {
                                switch (key) {
                                    case -5:
                                    case -6:
                                        GameData.music.stop();
                                        // Entry 0 opens the notice (requesting it if needed), 1
                                        // the login form, 2 quick start, 3 help, 4 about and 5 the
                                        // exit confirmation; the music stops for every choice.
                                        switch (this.cursor) {
                                            case 0:
                                                this.setScreen((byte) 88, (byte) 1);
                                                this.requestNotice();
                                                break;
                                            case 1:
                                                GameData.ready = false;
                                                this.setScreen((byte) 3, (byte) 1);
                                                break;
                                            case 2:
                                                // Quick start sends the same fields as sendLogin
                                                // under command 0x16 and sets GameData.quickStart,
                                                // so a success reply on screen 9 enters the game at
                                                // once instead of asking about an advanced password.
                                                if (GameData.quickStartEnabled) {
                                                    this.outPacket.reset();
                                                    this.outPacket.writeByte(GameData.networkChoice);
                                                    this.outPacket.writeByte((byte) 1);
                                                    this.outPacket.writeByte((byte) 5);
                                                    this.outPacket.writeByte((byte) 2);
                                                    this.outPacket.writeByte((byte) 0x0B);
                                                    this.outPacket.writeString(GameData.serverCode);
                                                    this.outPacket.writeString(GameData.slotNames[0]);
                                                    this.outPacket.writeString(GameData.slotNames[1]);
                                                    this.outPacket.writeString(GameData.userName);
                                                    this.outPacket.writeString(GameScreen.getDeviceKey());
                                                    this.network.send((byte) 0x16);
                                                    GameData.quickStart = true;
                                                    this.setScreen((byte) 9, (byte) 1);
                                                }
                                                break;
                                            case 3:
                                                this.setScreen((byte) 4, (byte) 1);
                                                break;
                                            case 4:
                                                this.setScreen((byte) 5, (byte) 1);
                                                break;
                                            case 5:
                                                this.setScreen((byte) 13, (byte) 1);
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case -4:
                                    case -2:
                                    case Canvas.KEY_NUM6:
                                    case Canvas.KEY_NUM8:
                                        // Down and right move forward and up and left move back,
                                        // each wrapping across GameData.menuIcons; for example
                                        // with six entries, forward from 5 gives 0.
                                        if (this.cursor == GameData.menuIcons.length - 1) {
                                            this.cursor = 0;
                                        } else {
                                            this.cursor++;
                                        }
                                        break;
                                    case -3:
                                    case -1:
                                    case Canvas.KEY_NUM2:
                                    case Canvas.KEY_NUM4:
                                        if (this.cursor == 0) {
                                            this.cursor = GameData.menuIcons.length - 1;
                                        } else {
                                            this.cursor--;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (this.subState > 0 && (this.lastKey == -5 || this.lastKey == -7)) {
                            this.subState = 0;
                        }
                        break;
                    // On step 0 the form consumes the key first and sets action: 0 means the
                    // focused item was activated and 1 means back to the menu.
                    case 3:
                        key = this.lastKey;
                        if (this.subStep == 0) {
                            this.form.handleKey(key);
                            switch (this.form.action) {
                                case 0:
                                    // Item ids: 0 and 1 open registration, 2 toggles
                                    // remember-login, 5 logs in, 6 opens the notice, 7 the
                                    // security menu, 8 the password change form, 9 network choice,
                                    // 10 repairs the local store.
                                    switch (this.form.focused.id) {
                                        case 0:
                                        case 1:
                                            this.openAccountForm((byte) 3, "Регистрация");
                                            break;
                                        case 2:
                                            // Choice state -1 means unchecked; this matches the 1
                                            // or -1 written when the form is built.
                                            rememberLogin = ((ChoiceItem) this.form.getItem(this.form.focusedId)).states[0] != -1;
                                            break;
                                        case 5:
                                            // A confirm right after an error only clears the
                                            // message; otherwise an empty name gives 2 and an
                                            // empty password gives 3, and the request is sent only
                                            // when both are filled.
                                            if (this.inputError != 0) {
                                                this.inputError = 0;
                                            } else if (this.textField(0).text.equals("")) {
                                                this.inputError = 2;
                                            } else if (this.textField(1).text.equals("")) {
                                                this.inputError = 3;
                                            } else {
                                                GameData.slotNames[0] = this.textField(0).text;
                                                GameData.slotNames[1] = this.textField(1).text;
                                                // The fields go into GameData.slotNames first
                                                // because sendLogin reads the name and password from
                                                // there.
                                                this.sendLogin();
                                                this.setScreen((byte) 9, (byte) 3);
                                                // The form is dropped so the next entry to screen 3
                                                // builds a fresh one.
                                                this.form.clearAction();
                                                this.form = null;
                                            }
                                            break;
                                        case 6:
                                            this.setScreen((byte) 88, this.screenId);
                                            this.requestNotice();
                                            break;
                                        case 7:
                                            this.setScreen((byte) 19, (byte) 3);
                                            break;
                                        case 8:
                                            this.openAccountForm((byte) 5, "Изменение пароля");
                                            this.inputError = 4;
                                            break;
                                        case 9:
                                            this.subStep = 6;
                                            break;
                                        case 10:
                                            // The dialog is flushed at once because the store
                                            // calls below run inside this frame before any paint;
                                            // step 7 then shows a toast that drawToast clears
                                            // after 12 frames.
                                            GfxUtil.drawDialog(this.screenGraphics, "Ремонт Пожалуйста, подождите ...", null, null);
                                            this.flushGraphics();
                                            Storage.deleteStore();
                                            Storage.closeStore();
                                            Storage.openStore();
                                            this.subStep = 7;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 1:
                                    this.form.dispose();
                                    this.form = null;
                                    this.subStep = 0;
                                    this.setScreen((byte) 1, (byte) 3);
                                    break;
                                default:
                                    break;
                            }
                            // Clears the action so the same activation is not handled again on the
                            // next frame.
                            if (this.form != null) {
                                this.form.clearAction();
                            }
                        } else if (this.subStep == 6) {
                            key = this.lastKey;
                            this.selectedIndex = GfxUtil.moveSelection(this.selectedIndex, (byte) (this.networkNames.length - 1), key);
                            if (key == -6 || key == -5) {
                                if (!this.popupVisible) {
                                    this.popupVisible = true;
                                    this.popupMessage = "Сеть,";
                                } else {
                                    GameData.networkChoice = this.selectedIndex;
                                    selectServer();
                                    this.subStep = 0;
                                    this.popupVisible = false;
                                    this.popupMessage = "";
                                }
                            } else if (key == -7) {
                                this.subStep = 0;
                                this.selectedIndex = GameData.networkChoice;
                            }
                        }
                        break;
                    // Scrolling stops at 0 and at helpLineCount - 1, the page count from the last
                    // paint.
                    case 4:
                        key = this.lastKey;
                        switch (key) {
                            case -7:
                                this.setScreen((byte) 1, (byte) 4);
                                break;
                            case -2:
                            case Canvas.KEY_NUM8:
                                if (this.helpScroll < this.helpLineCount - 1) {
                                    this.helpScroll++;
                                }
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (this.helpScroll > 0) {
                                    this.helpScroll--;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 5:
                        key = this.lastKey;
                        switch (key) {
                            case -7:
                                this.setScreen((byte) 1, (byte) 5);
                                break;
                            case -2:
                            case Canvas.KEY_NUM8:
                                if (this.aboutPage < this.aboutPageCount - 1) {
                                    this.aboutPage++;
                                }
                                break;
                            case -1:
                            case Canvas.KEY_NUM2:
                                if (this.aboutPage > 0) {
                                    this.aboutPage--;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    // The server list form is the one built by loadServerList when a login reply
                    // arrived; a form action updates cursor before the confirm test below.
                    case 6:
                        key = this.lastKey;
                        this.form.handleKey(key);
                        if (this.form.action != -1) {
                            // A ListTable action updates the cursor, so the confirm below works on
                            // the row just chosen.
                            this.cursor = ((ListTable) this.form.focused).selected;
                        }
                        // cursor must be below the row count because a short reply can leave fewer
                        // rows than expected. A row with a notice shows it as a toast instead of
                        // connecting.
                        if ((key == -6 || key == -5) && this.cursor < this.serverList.length) {
                            if (!this.serverList[this.cursor][5].equals("")) {
                                this.subState = 1;
                            } else {
                                // The id string came from an int and is narrowed to a byte,
                                // keeping only its low 8 bits; for example 300 becomes 44.
                                GameData.serverId = (byte) Integer.parseInt(this.serverList[this.cursor][0]);
                                ConnectionConfig.url = new StringBuffer().append("socket://").append(this.serverList[this.cursor][2]).toString();
                                // enterGame clears running, so this frame skips painting and the
                                // loop ends; the form is released afterwards.
                                this.enterGame();
                                if (this.form != null) {
                                    this.form.dispose();
                                    this.form = null;
                                }
                            }
                        } else if (key == -7) {
                            if (this.form != null) {
                                this.form.dispose();
                                this.form = null;
                            }
                            this.setScreen((byte) 1, (byte) 6);
                            this.subStep = 0;
                        }
                        break;
                    // Keys act only once a reply code above 0 has arrived; until then screen 9
                    // just shows the loading animation.
                    case 9:
                        key = this.lastKey;
                        if (this.replyCode > 0) {
                            // Reply 20 offers a link: confirm opens GameData.pendingMessage and
                            // quits; back either enters the game on quick start (by turning the
                            // code into 1, which the next paint handles) or goes to the server
                            // list.
                            if (this.replyCode == 20) {
                                if (key == -6 || key == -5) {
                                    this.openUrlAndQuit(GameData.pendingMessage);
                                } else if (key == -7) {
                                    if (GameData.quickStart) {
                                        this.replyCode = 1;
                                    } else {
                                        this.setScreen((byte) 6, (byte) 2);
                                    }
                                }
                            } else if (this.replyCode == 21) {
                                if (key == -6 || key == -5) {
                                    this.openUrlAndQuit(GameData.pendingMessage);
                                }
                            } else if (this.returnScreen == 3) {
                                if (key == -6 || key == -5) {
                                    // Reply 4 quits the application on confirm, whichever path led
                                    // here.
                                    if (this.replyCode == 4) {
                                        this.midlet.quit();
                                    } else if (this.subStep == 1) {
                                        if (this.replyCode == 1) {
                                            this.savedCredentials[0] = this.credentials[0];
                                            this.savedCredentials[1] = this.credentials[1];
                                            this.subStep = 0;
                                            this.setScreen((byte) 6, (byte) 9);
                                            this.openAccountForm((byte) 28, this.menuItems[1]);
                                        } else {
                                            if (this.replyCode == 2 && this.pendingPassword != null) {
                                                this.savedCredentials[0] = this.pendingPassword;
                                                this.pendingPassword = "";
                                            } else {
                                                this.savedCredentials[0] = "";
                                            }
                                            this.savedCredentials[1] = "";
                                            this.openAccountForm((byte) 4, "Регистрация");
                                            this.setScreen((byte) 3, (byte) 9);
                                            this.subStep = 1;
                                        }
                                    } else if (this.subStep == 0) {
                                        if (this.replyCode == 2 || this.replyCode == 3) {
                                            this.setScreen((byte) 3, (byte) 9);
                                        }
                                    }
                                } else if (this.lastKey == -7 && this.subStep == 1) {
                                    if (this.replyCode != 1) {
                                        this.savedCredentials[0] = "";
                                        this.savedCredentials[1] = "";
                                        this.openAccountForm((byte) 4, "Регистрация");
                                        this.setScreen((byte) 3, (byte) 9);
                                        this.subStep = 1;
                                    } else if (this.replyCode == 1) {
                                        this.subStep = 0;
                                    } else if (this.replyCode == 3) {
                                        this.setScreen((byte) 3, (byte) 9);
                                    }
                                }
                            } else if (this.returnScreen == 1) {
                                if (key == -6 || key == -5) {
                                    if (this.replyCode == 4) {
                                        this.midlet.quit();
                                    } else if (this.replyCode == 1) {
                                        this.subStep = 1;
                                        this.savedCredentials[0] = this.credentials[0];
                                        this.savedCredentials[1] = this.credentials[1];
                                        this.setScreen(this.returnScreen, (byte) 9);
                                        this.openAccountForm((byte) 28, this.menuItems[1]);
                                    } else if (this.replyCode == 2) {
                                        if (GameData.quickStart) {
                                            this.setScreen((byte) 1, (byte) 9);
                                            GameData.quickStart = false;
                                        } else {
                                            this.subStep = 1;
                                            this.setScreen((byte) 9, (byte) 3);
                                        }
                                    } else if (this.replyCode == 3) {
                                        this.subStep = 0;
                                        this.setScreen((byte) 1, (byte) 9);
                                    }
                                    // Clears the quick-start flag after any confirm, so a later
                                    // login from the form is not treated as quick start.
                                    if (GameData.quickStart) {
                                        GameData.quickStart = false;
                                    }
                                } else if (this.lastKey == -7) {
                                    if (this.replyCode != 1) {
                                        if (this.replyCode == 2) {
                                            this.savedCredentials[0] = "";
                                            this.savedCredentials[1] = "";
                                            if (!GameData.quickStart) {
                                                this.openAccountForm((byte) 4, "Регистрация");
                                            }
                                            this.setScreen((byte) 1, (byte) 9);
                                        } else {
                                            if (this.replyCode == 3) {
                                                this.subStep = 0;
                                            }
                                            this.setScreen((byte) 1, (byte) 9);
                                        }
                                    }
                                    if (GameData.quickStart) {
                                        GameData.quickStart = false;
                                    }
                                }
                            } else {
                                this.setScreen(this.returnScreen, (byte) 9);
                            }
                            // A network failure quits on any handled key, after the branches above
                            // have run.
                            if (this.replyCode == 0x0B) {
                                this.midlet.quit();
                            }
                        }
                        break;
                    // Both keys lead back to screen 7 or 8, whichever opened this message; other
                    // origins stay here.
                    case 11:
                        key = this.lastKey;
                        if (key == -6 || key == -5) {
                            if (this.returnScreen == 7) {
                                this.setScreen((byte) 7, (byte) 11);
                            } else if (this.returnScreen == 8) {
                                this.setScreen((byte) 8, (byte) 11);
                            }
                        } else if (key == -7) {
                            if (this.returnScreen == 7) {
                                this.setScreen(this.returnScreen, (byte) 11);
                            } else if (this.returnScreen == 8) {
                                this.setScreen((byte) 8, (byte) 11);
                            }
                        }
                        break;
                    // Confirming exit shows the promotion panel of screen 14; -7 cancels back to
                    // the menu.
                    case 13:
                        key = this.lastKey;
                        if (key == -6 || key == -5) {
                            this.setScreen((byte) 14, (byte) 13);
                        } else if (key == -7) {
                            this.setScreen((byte) 1, (byte) 13);
                        }
                        break;
                    // Confirm opens GameData.wapHomeUrl and quits, back quits directly, and every
                    // other key goes to the panel.
                    case 14:
                        key = this.lastKey;
                        if (key == -6 || key == -5) {
                            this.openUrlAndQuit(GameData.wapHomeUrl);
                        } else if (key == -7) {
                            this.running = false;
                            this.midlet.quit();
                        } else {
                            this.panel.handleKey(key);
                        }
                        break;
                    case 16:
                        key = this.lastKey;
                        // alertShown is set only by painting screen 16, so a key pressed before
                        // the screen was drawn does nothing. Confirm picks network 0 and back
                        // picks network 2.
                        if (this.alertShown) {
                            if (key == -6 || key == -5) {
                                GameData.networkChoice = 0;
                                selectServer();
                                this.returnToMenu((byte) 16);
                                this.loadingImage = null;
                            } else if (key == -7) {
                                GameData.networkChoice = 2;
                                selectServer();
                                this.returnToMenu((byte) 16);
                                this.loadingImage = null;
                            }
                        }
                        break;
                    case 17:
                        key = this.lastKey;
                        // Keys wait until the intro fade has finished. The answer sets sound on or
                        // off; with stored settings the network choice of screen 16 is skipped.
                        if (!this.introActive) {
                            if (key == -6 || key == -5) {
                                GameData.soundEnabled = true;
                                if (Storage.hasSettings()) {
                                    selectServer();
                                    this.returnToMenu((byte) 17);
                                    this.loadingImage = null;
                                } else {
                                    this.setScreen((byte) 16, (byte) 17);
                                }
                            } else if (key == -7) {
                                GameData.soundEnabled = false;
                                if (Storage.hasSettings()) {
                                    selectServer();
                                    this.returnToMenu((byte) 17);
                                    this.loadingImage = null;
                                } else {
                                    this.setScreen((byte) 16, (byte) 17);
                                }
                            }
                        }
                        break;
                    // Rows move without wrapping, and each confirm opens an account form whose
                    // mode follows from the row: rows 0, 3 to 8 use modes 21 to 27, row 1 uses 28,
                    // row 2 uses 29 and row 9 uses 30.
                    case 19:
                        if (this.subStep == 0) {
                            if (this.lastKey == -1) {
                                if (this.selectedIndex > 0) {
                                    this.selectedIndex--;
                                }
                            } else if (this.lastKey == -2) {
                                if (this.selectedIndex < this.menuItems.length - 1) {
                                    this.selectedIndex++;
                                }
                            }
                            if (this.lastKey == -6 || this.lastKey == -5) {
                                switch (this.selectedIndex) {
                                    case 0:
                                        this.openAccountForm((byte) 21, this.menuItems[0]);
                                        break;
                                    case 1:
                                        this.openAccountForm((byte) 28, this.menuItems[1]);
                                        break;
                                    case 2:
                                        this.openAccountForm((byte) 29, this.menuItems[2]);
                                        break;
                                    case 3:
                                        this.openAccountForm((byte) 22, this.menuItems[3]);
                                        break;
                                    case 4:
                                        this.openAccountForm((byte) 23, this.menuItems[4]);
                                        break;
                                    case 5:
                                        this.openAccountForm((byte) 24, this.menuItems[5]);
                                        break;
                                    case 6:
                                        this.openAccountForm((byte) 25, this.menuItems[6]);
                                        break;
                                    case 7:
                                        this.openAccountForm((byte) 26, this.menuItems[7]);
                                        break;
                                    case 8:
                                        this.openAccountForm((byte) 27, this.menuItems[8]);
                                        break;
                                    case 9:
                                        this.openAccountForm((byte) 30, this.menuItems[9]);
                                        break;
                                }
                            } else if (this.lastKey == -7) {
                                this.setScreen((byte) 3, (byte) 19);
                                this.subStep = 0;
                                this.selectedIndex = 0;
                            }
                            // Any key on this screen restarts the hint scroll from the top.
                            this.animFrame = 0;
                        }
                        break;
                    case 88:
                        this.handleNoticeKeys();
                        break;
                }
            }
            // Cleared after every frame, handled or not, so a key is never handled twice.
            this.lastKey = -1000;
            // Skipped on the frame in which enterGame cleared running, so nothing more is drawn to
            // this canvas.
            if (this.running) {
                this.screenGraphics.setFont(GameData.smallFont);
                switch (this.screenId) {
                    case 1:
                        this.drawMainMenu(this.screenGraphics);
                        if (this.subState == 1) {
                            GfxUtil.drawMessage(this.screenGraphics, "请注册账号", (byte) 1);
                        }
                        break;
                    case 3: {
                        Graphics g = this.screenGraphics;
                        if (this.subStep == 0) {
                            GfxUtil.drawTitle("Играть", g);
                            this.form.paint(g);
                            GfxUtil.drawSoftKeys("Выбирать", "Назад", g);
                            if (this.inputError == 2 || this.inputError == 3) {
                                GfxUtil.drawMessage(g, "Пожалуйста, введите свое имя пользователя и пароль", (byte) 0);
                            }
                        } else if (this.subStep == 6) {
                            GfxUtil.drawTitle("Взаимоподключение", g);
                            GfxUtil.drawOptionBox(50, 156, 35,
                                    new StringBuffer().append("Вы сетевого подключения к[").append(this.networkNames[GameData.networkChoice]).append("](China Unicom пользователей выберите сети UniNet режиме)").toString(),
                                    this.networkNames, this.selectedIndex, g, true);
                        } else if (this.subStep == 7) {
                            GfxUtil.drawTitle("Играть", g);
                            this.form.paint(g);
                            GfxUtil.drawSoftKeys("Выбирать", "Назад", g);
                            this.drawToast(g, "Номер счета:");
                        }
                        // subState 2 and 3 are tested on every step of screen 3.
                        if (this.subState == 2) {
                            GfxUtil.drawMessage(this.screenGraphics, "Пожалуйста, введите имя пользователя", (byte) 1);
                        } else if (this.subState == 3) {
                            GfxUtil.drawMessage(this.screenGraphics, "Пожалуйста, введите пароль", (byte) 1);
                        }
                        if (this.subStep == 6 && this.popupVisible) {
                            GfxUtil.drawDialog(this.screenGraphics, this.popupMessage, "OK", "Назад");
                        }
                        break;
                    }
                    case 4: {
                        Graphics g = this.screenGraphics;
                        GfxUtil.drawTitle("游戏帮助", g);
                        GfxUtil.drawSoftKeys(null, "Назад", g);
                        g.setFont(GameData.smallFont);
                        g.setColor(0xffc700);
                        // drawWrappedText's result divided by maxVisibleRows plus one is taken as
                        // the page count; for example 25 with 10 rows per page gives 3 pages.
                        this.helpLineCount = GfxUtil.drawWrappedText(g, this.helpText, 25, 32, 0xffc700, this.helpScroll * GameData.maxVisibleRows, GameData.maxVisibleRows) / GameData.maxVisibleRows + 1;
                        // Draws "page / pages": the line between the two numbers is the slash.
                        GfxUtil.drawNumber(78, 177, this.helpScroll + 1, g);
                        GfxUtil.drawNumber(98, 177, this.helpLineCount, g);
                        g.setColor(0xffffff);
                        g.drawLine(88, 182, 93, 177);
                        break;
                    }
                    case 5:
                        this.drawAbout(this.screenGraphics);
                        break;
                    case 6: {
                        Graphics g = this.screenGraphics;
                        GfxUtil.drawTitle("Выбор сервера", g);
                        GfxUtil.drawSoftKeys("Войти", "Назад", g);
                        if (this.form != null) {
                            this.form.paint(g);
                        }
                        if (this.subState == 1) {
                            this.drawToast(g, this.serverList[this.cursor][5]);
                        }
                        break;
                    }
                    // With a reply present, the code chooses a message and style and then breaks
                    // before the loading animation. With no reply yet, or reply 0x0A, it runs the
                    // handshake and the idle timeout instead.
                    case 9: {
                        Graphics g = this.screenGraphics;
                        // The idle timer stops as soon as a reply is shown.
                        if (this.replyCode != 0 && this.replyCode != 0x0A) {
                            this.idleTimer = -1;
                            g.setColor(0xffffff);
                            String displayMessage = "";
                            int isNotice = 0;
                            int isQuestion = 0;
                            // Network failure and illegal connection get fixed texts, which the
                            // origin switch below can still replace.
                            if (this.replyCode == 0x0B) {
                                displayMessage = "Сеть ошибку, создание сети, мобильные пользователи рекомендуют CMWAP, China Unicom пользователям рекомендуется UniNet";
                                isNotice = 1;
                            } else if (this.replyCode == 0x64) {
                                displayMessage = "Незаконных подключений";
                                isNotice = 1;
                            }
                            switch (this.returnScreen) {
                                case 1:
                                    if (this.replyCode == 1) {
                                        // A quick-start success enters the game straight from
                                        // painting, without asking about an advanced password.
                                        if (GameData.quickStart) {
                                            this.enterGame();
                                        } else {
                                            displayMessage = new StringBuffer().append("Регистрация Successful! Учетная запись:").append(GameData.slotNames[0]).append("Пароль:").append(GameData.slotNames[1]).append("Будь высокого дома старшего пароль?").toString();
                                            isNotice = 1;
                                            isQuestion = 1;
                                        }
                                    } else if (this.replyCode == 2) {
                                        displayMessage = this.popupMessage;
                                        isNotice = 1;
                                        isQuestion = 1;
                                    } else if (this.replyCode == 3) {
                                        displayMessage = this.popupMessage;
                                        isQuestion = 1;
                                    } else if (this.replyCode == 20) {
                                        GfxUtil.drawDialog(g, this.popupMessage, "Загрузка", "Войти в игру");
                                    } else if (this.replyCode == 21) {
                                        GfxUtil.drawDialog(g, this.popupMessage, "Загрузка", null);
                                    }
                                    break;
                                case 3:
                                    if (this.subStep == 0) {
                                        // A login success moves on to the server list;
                                        // loadServerList built that form before this code was set.
                                        if (this.replyCode == 1) {
                                            this.setScreen((byte) 6, (byte) 3);
                                        } else if (this.replyCode == 2) {
                                            displayMessage = this.popupMessage;
                                            isNotice = 1;
                                        } else if (this.replyCode == 20) {
                                            GfxUtil.drawDialog(g, this.popupMessage, "Загрузка", "Войти в игру");
                                        } else if (this.replyCode == 21) {
                                            GfxUtil.drawDialog(g, this.popupMessage, "Загрузка", null);
                                        }
                                    } else if (this.subStep == 1) {
                                        if (this.replyCode == 1) {
                                            displayMessage = new StringBuffer().append("Регистрация Successful! Имя пользователя:").append(GameData.slotNames[0]).append("Пароль:").append(GameData.slotNames[1]).append("Будь высокого дома старшего пароль?").toString();
                                            isNotice = 1;
                                            isQuestion = 1;
                                        } else if (this.replyCode == 2) {
                                            displayMessage = this.popupMessage;
                                            isNotice = 1;
                                            isQuestion = 1;
                                        } else if (this.replyCode == 3) {
                                            displayMessage = this.popupMessage;
                                            isQuestion = 1;
                                        } else if (this.replyCode == 20) {
                                            GfxUtil.drawDialog(g, this.popupMessage, "Загрузка", "Войти в игру");
                                        } else if (this.replyCode == 21) {
                                            GfxUtil.drawDialog(g, this.popupMessage, "Загрузка", null);
                                        }
                                    }
                                    break;
                                // Codes from screens 6, 7 and 8; success on 6 or 8 moves to screen
                                // 7, and success on 7 redraws screen 7 with a deletion notice.
                                case 6:
                                    if (this.replyCode == 1) {
                                        this.setScreen((byte) 7, (byte) 6);
                                    } else if (this.replyCode == 2) {
                                        displayMessage = "Доступ провал";
                                        isNotice = 1;
                                    }
                                    break;
                                case 7:
                                    if (this.replyCode == 1) {
                                        this.setScreen((byte) 7, (byte) 9);
                                        displayMessage = "Удалено успешно";
                                        isNotice = 1;
                                    } else if (this.replyCode == 2) {
                                        displayMessage = "Удаление не выполнено";
                                        isNotice = 1;
                                    }
                                    break;
                                case 8:
                                    if (this.replyCode == 1) {
                                        this.setScreen((byte) 7, (byte) 8);
                                    } else if (this.replyCode == 2) {
                                        displayMessage = "Роль именем уже существует";
                                        isNotice = 1;
                                    } else if (this.replyCode == 3) {
                                        displayMessage = "Не удалось создать";
                                        isNotice = 1;
                                    }
                                    break;
                                case 19:
                                    // A network failure keeps its own message.
                                    if (this.replyCode != 0x0B) {
                                        displayMessage = this.popupMessage;
                                    }
                                    isQuestion = 1;
                                    break;
                                default:
                                    break;
                            }
                            // Notice plus question draws a two-button dialog for success and
                            // message style 3 otherwise; notice only uses style 0 and question
                            // only style 1.
                            if (isNotice != 0 && isQuestion != 0) {
                                if (this.replyCode == 1) {
                                    GfxUtil.drawDialog(g, displayMessage, "设置高级密码", "Войти в игру");
                                } else {
                                    GfxUtil.drawMessage(g, displayMessage, (byte) 3);
                                }
                            } else if (isNotice != 0) {
                                GfxUtil.drawMessage(g, displayMessage, (byte) 0);
                            } else if (isQuestion != 0) {
                                GfxUtil.drawMessage(g, displayMessage, (byte) 1);
                            }
                            // Leaves the switch, so the loading animation and handshake below do
                            // not run while a reply is shown.
                            break;
                        }
                        GfxUtil.drawLoading(g);
                        // Handshake state 1 (set by startHandshake) sends one report and moves to
                        // 2. A report with no saved account name carries device details; with a
                        // pending resend it carries only the user name; otherwise nothing is sent
                        // and the state goes straight to 3.
                        if (handshakeState == 1) {
                            handshakeState = 2;
                            this.outPacket.reset();
                            // The leading boolean tells the receiver which of the two layouts
                            // follows: true means no saved account name, so the device details are
                            // included.
                            this.outPacket.writeBoolean(GameData.slotNames[0].equals(""));
                            if (GameData.slotNames[0].equals("")) {
                                String s;
                                if ((s = System.getProperty("microedition.platform")) != null) {
                                    this.outPacket.writeString(s);
                                } else {
                                    this.outPacket.writeString("null");
                                }
                                this.outPacket.writeByte((byte) 0x0B);
                                // Drops the last two characters of the version and appends a fixed
                                // number; for example a version 1.2.3 keeps 1.2.
                                s = (s = GameData.getVersion()).substring(0, s.length() - 2);
                                s = new StringBuffer().append(s).append(10081617).toString();
                                this.outPacket.writeString(s);
                                this.outPacket.writeString(GameData.userName);
                                this.network.send((byte) 0x17);
                            } else if (this.pendingResend) {
                                this.pendingResend = false;
                                this.outPacket.writeString(GameData.userName);
                                this.network.send((byte) 0x17);
                            } else {
                                this.outPacket.reset();
                                handshakeState = 3;
                            }
                        } else if (handshakeState == 3) {
                            this.setScreen((byte) 1, this.returnScreen);
                            handshakeState = -1;
                        } else if (this.idleTimer != -1) {
                            if (this.idleTimer < 400) {
                                this.idleTimer++;
                            } else {
                                this.idleTimer = -1;
                                if (this.returnScreen != 16 && this.returnScreen != 17) {
                                    this.replyCode = 0x0B;
                                } else if (handshakeState == 2 || handshakeState == -1) {
                                    this.setScreen((byte) 1, this.returnScreen);
                                }
                            }
                        }
                        break;
                    }
                    case 11:
                        GfxUtil.drawMessage(this.screenGraphics, this.messageText, (byte) 3);
                        break;
                    case 13: {
                        Graphics g = this.screenGraphics;
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 208);
                        GfxUtil.drawText("Признавая, что вывод?", 88 - (GameData.smallFont.stringWidth("Признавая, что вывод?") >> 1), 104 - GameData.smallFont.stringWidth("Действительно"), GameData.drawAnchor, -1, 0xffffff, g);
                        GfxUtil.drawSoftKeys("Да", "Нет", g);
                        break;
                    }
                    case 14: {
                        Graphics g = this.screenGraphics;
                        g.setColor(0);
                        g.fillRect(0, 0, 176, 208);
                        g.setColor(0xffffff);
                        GfxUtil.drawSoftKeys("Введите", "Выйти", g);
                        this.panel.paint(g);
                        break;
                    }
                    // Centres the loading image just above the screen centre with the text block
                    // below it; the two soft keys map to networks 0 and 2.
                    case 16: {
                        Graphics g = this.screenGraphics;
                        GfxUtil.fillBox(0, 0, 176, 208, 0x121212, g);
                        // The image sits just above the screen centre.
                        g.drawImage(this.loadingImage, 88, 104, Graphics.HCENTER | Graphics.BOTTOM);
                        GfxUtil.drawTextBlock("Это действие может использовать только оригинальные связывания номер мобильного телефона для передачи текстовых сообщений", 10, 104, 156, Graphics.TOP | Graphics.LEFT, -1, 0xffffff, g);
                        GfxUtil.drawSoftKeys("Мобильные", "Unicom сеть", g);
                        // Marks the screen as painted; keys on screen 16 are ignored until this
                        // runs.
                        this.alertShown = true;
                        break;
                    }
                    case 17:
                        if (this.introActive) {
                            this.drawIntro();
                        } else {
                            Graphics g = this.screenGraphics;
                            GfxUtil.fillBox(0, 0, 176, 208, 0x121212, g);
                            g.drawImage(this.loadingImage, 88, 104, Graphics.HCENTER | Graphics.BOTTOM);
                            GfxUtil.drawTextBlock("Включить звук?", 88 - (GameData.smallFont.stringWidth("Включить звук?") >> 1), 124, 176, Graphics.TOP | Graphics.LEFT, -1, 0xffffff, g);
                            GfxUtil.drawSoftKeys("Да", "Нет", g);
                        }
                        break;
                    // Waits 10 frames, about 1 s, showing a connection message before the stored
                    // credentials are sent and the waiting screen opens.
                    case 18:
                        GfxUtil.fillBox(0, 0, 176, 208, 0, this.screenGraphics);
                        GfxUtil.fillBox(10, 84, 156, 40, 0, this.screenGraphics);
                        GfxUtil.drawText("Соединение...", 88, 94, GameData.textAnchor, -1, 0xffffff, this.screenGraphics);
                        if (this.splashCounter < 10) {
                            this.splashCounter++;
                        } else {
                            this.sendLogin();
                            this.setScreen((byte) 9, (byte) 3);
                        }
                        break;
                    // The menu list is clipped to rows 30 to 100 and the hint to rows 115 to 175,
                    // and the previous clip is restored after each, so neither overflows its box.
                    case 19: {
                        Graphics g = this.screenGraphics;
                        if (this.subStep == 0) {
                            // animFrame runs 0 up to the row's frameDelays limit and then wraps to
                            // 0, restarting the hint scroll.
                            if (++this.animFrame > this.frameDelays[this.selectedIndex]) {
                                this.animFrame = 0;
                            }
                            GfxUtil.drawTitle("Для защиты вашей учетной записи безопасности, пожалуйста, заполните высокого уровня", g);
                            GfxUtil.fillBox(0, 25, 176, 80, 0x121212, g);
                            int oldClipX = g.getClipX();
                            int oldClipY = g.getClipY();
                            int oldClipW = g.getClipWidth();
                            int oldClipH = g.getClipHeight();
                            g.setClip(0, 30, 176, 70);
                            this.drawMenuList(20, 25, this.menuItems, this.selectedIndex, g, true, (byte) 4);
                            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                            GfxUtil.drawFrame(10, 110, 156, 70, 0x121212, g);
                            g.setClip(10, 115, 156, 60);
                            // The hint moves up 5 px for each full 10 frames; for example frame 37
                            // gives 115 - 15 = 100.
                            GfxUtil.drawParagraph(this.hintTexts[this.selectedIndex], 15, 115 - (this.animFrame / 10) * 5, 0xffc700, g);
                            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
                        }
                        break;
                    }
                    case 88:
                        GfxUtil.drawTitle(this.noticeTitle, this.screenGraphics);
                        if (this.scrollText != null) {
                            // Paints lines from scrollOffset to scrollOffset + itemsPerPage - 1,
                            // clamped to the line count.
                            this.scrollText.paint(10, 35, this.scrollOffset, this.scrollOffset + this.itemsPerPage - 1 > this.scrollText.lineCount() ? this.scrollText.lineCount() : this.scrollOffset + this.itemsPerPage - 1, this.screenGraphics, -1);
                            // Page number is scrollOffset / itemsPerPage + 1, and the total rounds
                            // up; for example 23 lines at 10 per page give 3 pages, and offset 20
                            // shows page 3.
                            GfxUtil.drawNumber(78, 173, this.scrollOffset / this.itemsPerPage + 1, this.screenGraphics);
                            if (this.scrollText.lineCount() <= this.itemsPerPage) {
                                GfxUtil.drawNumber(98, 173, 1, this.screenGraphics);
                            } else if (this.scrollText.lineCount() % this.itemsPerPage == 0) {
                                GfxUtil.drawNumber(98, 173, this.scrollText.lineCount() / this.itemsPerPage, this.screenGraphics);
                            } else {
                                GfxUtil.drawNumber(98, 173, this.scrollText.lineCount() / this.itemsPerPage + 1, this.screenGraphics);
                            }
                            this.screenGraphics.setColor(0xffffff);
                            this.screenGraphics.drawLine(88, 178, 93, 173);
                        }
                        GfxUtil.drawSoftKeys("Соглашаться", "Назад", this.screenGraphics);
                        if (this.linkSelected) {
                            GfxUtil.drawHint("Мнение", this.screenGraphics);
                        }
                        // A spinner runs until the notice reply has arrived; its tick wraps past
                        // 0xffffff.
                        if (!this.noticeReceived) {
                            GfxUtil.drawAnimation(this.animTick, this.screenGraphics);
                            this.animTick++;
                            if (this.animTick > 0xffffff) {
                                this.animTick = 0;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The generic one-button popup is drawn on every screen but 3, which draws its own
                // two-button popup only on step 6.
                if (this.popupVisible && this.screenId != 3) {
                    GfxUtil.drawDialog(this.screenGraphics, this.popupMessage, "OK", null);
                }
                this.flushGraphics();
            }
            // Sleeps the rest of a 100 ms frame; for example a 30 ms frame waits 70 ms. A frame
            // that took 100 ms or more only yields.
            long elapsed = GfxUtil.now() - start;
            try {
                // wait needs this object's monitor; the continue starts the next frame straight
                // after the wait.
                if (elapsed < 100L) {
                    synchronized (this) {
                        this.wait(100L - elapsed);
                        continue;
                    }
                }
                Thread.yield();
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Switches to another screen. returnTo is stored as returnScreen, which most callers use for the
     * screen being left. Screens 9, 11 and 88 go back through it, and screen 9 reads replies
     * through it. Every switch clears cursor, subState and the shared scroll offset before the
     * per-screen setup.
     */
    public final void setScreen(byte screen, byte returnTo) {
        String s = "";
        this.screenId = screen;
        this.returnScreen = returnTo;
        this.cursor = 0;
        // The scroll offset in GfxUtil is shared by all screens, so it is reset on every switch.
        GfxUtil.scrollOffset = 0;
        this.subState = 0;
        switch (screen) {
            case 1:
                // With a saved account name the menu opens on entry 2, and the quickStartEnabled flag
                // is set because entry 2 only acts while that flag is true.
                if (!GameData.slotNames[0].equals("")) {
                    this.cursor = 2;
                    GameData.quickStartEnabled = true;
                }
                // Only loads a background when the title image was released; the one loaded in the
                // constructor is otherwise kept.
                if (this.titleImage == null) {
                    this.titleImage = GfxUtil.loadImage("/Main_BG.png");
                }
                // Screen 1 is the screen that starts the menu track, which is why hideNotify and
                // showNotify look only at screen 1.
                GameData.music.play("/mid/0.mid");
                break;
            case 3:
                this.subStep = 0;
                this.inputError = 0;
                // An existing form is kept with its state, so the form is rebuilt only after code
                // set it to null, as a successful login and the back action do.
                if (this.form == null) {
                    this.form = new UiForm();
                    this.form.load("/data/ui/login.bin");
                    this.form.padding = 2;

                    FormTextField nameField = this.textField(0);
                    FormTextField passField = this.textField(1);
                    ChoiceItem rememberChoice = (ChoiceItem) this.form.getItem((byte) 2);
                    rememberChoice.setOptions(new String[]{"Сохранить пароль"}, null);
                    // 1 means checked and -1 unchecked, the same convention the key handler reads
                    // back.
                    rememberChoice.states[0] = rememberLogin ? (byte) 1 : (byte) -1;

                    FormLabel loginLabel = this.label(3);
                    FormLabel passLabel = this.label(4);
                    loginLabel.setText("Логин:");
                    loginLabel.highlighted = true;
                    passLabel.setText("Пароль:");
                    passLabel.highlighted = true;

                    if (rememberLogin) {
                        nameField.setText(GameData.slotNames[0], true);
                        passField.setText(GameData.slotNames[1], false);
                    }

                    String[] menuItems = { "Войти", "Регистрация", "Для защиты вашей учетной записи безопасности, пожалуйста, заполните высокого уровня", "Изменение пароля", "Сетевой режим", "Ремонт ", "Официальный сайт", "wap.examplesoft.example" };
                    // Items 5 to 12 get the eight labels in order, so item 5 gets the first label
                    // and item 12 the last; the key handler acts on ids 5 to 10.
                    for (int item = 5; item < menuItems.length + 5; ++item) {
                        ((LabelItem) this.form.getItem((byte) item)).label = menuItems[item - 5];
                    }

                    // With a saved account name the focus starts on item 5, which sends the login;
                    // otherwise on item 6, which leads through the notice to registration.
                    if (!GameData.slotNames[0].equals("")) {
                        this.form.focus((byte) 5);
                    } else {
                        this.form.focus((byte) 6);
                    }
                }
                break;
            case 4:
                // Help is text entry 0; the appended s is the empty string set at the start of
                // this method.
                this.helpText = GfxUtil.readText(this.textData, this.textIndex, 0);
                this.helpText = new StringBuffer().append(this.helpText).append(s).toString();
                this.helpScroll = 0;
                break;
            case 5:
                this.aboutPage = 0;
                break;
            case 9:
                this.frameCounter = 0;
                break;
            case 13:
                // Both images are loaded on the first entry to screen 13 and kept afterwards.
                if (this.buttonImage == null) {
                    this.buttonImage = GfxUtil.loadImage("/button.png");
                }
                if (this.lineImage != null) {
                    break;
                }
                this.lineImage = GfxUtil.loadImage("/line.png");
                break;
            case 14:
                // A new panel is built from GameData.promoText each time screen 14 opens.
                this.panel = new UiPanel(null, GameData.promoText, 0xffffff, null, (byte) 2);
                break;
            case 15:
                break;
            case 18:
                this.splashCounter = 0;
                break;
            case 19:
                this.popupVisible = false;
                this.selectedIndex = 0;
                // Screen 19 opens on row 0 with no popup, and wraps that row's hint to 160 px.
                this.wrappedHint = GfxUtil.wrapText(this.hintTexts[this.selectedIndex], 160, GameData.smallFont);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the platform on its event thread; the loop thread reads both volatile fields on
     * its next frame.
     */
    public final void keyPressed(int key) {
        this.lastKey = key;
        this.keyHeld = true;
    }

    /**
     * Stores the released key with keyHeld false, so the loop discards it instead of handling it.
     */
    public final void keyReleased(int key) {
        this.lastKey = key;
        this.keyHeld = false;
    }

    private void returnToMenu(byte fromScreen) {
        // With no user name known yet, the waiting screen fetches it first (handshake, reply 23)
        // and then shows the menu.
        if (GameData.userName.equals("")) {
            startHandshake(fromScreen);
        }
        // Network 2 counts logins in GameData.loginState up to 5 and saves the settings each time.
        if (GameData.networkChoice == 2) {
            if (++GameData.loginState >= 5) {
                GameData.loginState = 5;
            }
            Storage.saveSettings();
        }
        this.serverInfoReady = false;
        // After startHandshake the waiting screen runs first so the handshake can finish;
        // fromScreen is passed on so the timeout rule for screens 16 and 17 applies.
        this.setScreen(handshakeState == 1 ? (byte) 9 : (byte) 1, fromScreen);
    }

    /**
     * Sets the login host and servlet path from GameData.networkChoice: choices 0 and 1 share one
     * pair and choice 2 uses another; any other value keeps the previous pair.
     */
    private static void selectServer() {
        if (GameData.networkChoice == 1 || GameData.networkChoice == 0) {
            GameData.loginHost = "login.examplesoft.example:8080";
            GameData.loginServletPath = "/LoginServer_1_01_05/ExamplesoftPowerServlet";
        } else if (GameData.networkChoice == 2) {
            GameData.loginHost = "login2.examplesoft.example:8080";
            GameData.loginServletPath = "/LoginServer_1_01_05/ExamplesoftPowerServlet?channelFlag=f5_2";
        }
    }

    private void drawIntro() {
        this.screenGraphics.setColor(0);
        this.screenGraphics.fillRect(0, 0, 176, 208);
        // Centres the block vertically; for example 5 lines of 13 px start at (208 - 65) / 2 = 71.
        int startY = (208 - this.introLines.length * GameData.fontHeight) / 2;
        // Each line is drawn eight times in white, shifted one pixel in every direction, and then
        // once in red at the true position, so the red text gets a one-pixel white outline. Each
        // line is centred on x = 88.
        for (int i = 0; i < this.introLines.length; i++) {
            int y = startY + i * GameData.fontHeight;
            // white outline at the neighbouring offsets, red text on top
            int[] dx = {1, 1, 1, -1, -1, -1, 0, 0};
            int[] dy = {0, 1, -1, 1, -1, 0, 1, -1};
            this.screenGraphics.setColor(0xffffff);
            for (int k = 0; k < dx.length; k++) {
                this.screenGraphics.drawString(this.introLines[i], 88 + dx[k], y + dy[k], Graphics.HCENTER | Graphics.BASELINE);
            }
            this.screenGraphics.setColor(0xff0000);
            this.screenGraphics.drawString(this.introLines[i], 88, y, Graphics.HCENTER | Graphics.BASELINE);
        }
        // The alpha goes into the top byte of the fill colour, so the screen fades to black. Alpha
        // rises 0, 10, … 250, so the intro lasts 26 frames, about 2.6 s.
        GfxUtil.fillAlpha(this.introAlpha << 24, 0, 0, 176, 208, this.screenGraphics);
        if (this.introAlpha < 245) {
            this.introAlpha += 10;
        } else {
            this.introActive = false;
        }
    }

    /**
     * Keys on the notice screen: -7 returns, -6 starts registration, up and down scroll by pages
     * and select the link at the end, and 0 opens the link.
     */
    private void handleNoticeKeys() {
        if (this.lastKey == -7) {
            this.setScreen(this.returnScreen, (byte) 88);
        }
        // Registration opens with an empty form when an account name of two or more characters is
        // saved; with no user name it first asks the server for one and waits on screen 9;
        // otherwise the user name fills both saved slots.
        if (this.lastKey == -6) {
            this.subStep = 1;
            if (GameData.slotNames[0].length() > 1) {
                this.savedCredentials[0] = "";
                this.savedCredentials[1] = "";
                this.openAccountForm((byte) 4, "Регистрация");
            } else if (GameData.userName.equals("")) {
                this.outPacket.reset();
                this.network.send((byte) 0x0D);
                this.setScreen((byte) 9, (byte) 1);
            } else {
                this.savedCredentials[0] = GameData.userName;
                this.savedCredentials[1] = GameData.userName;
                this.openAccountForm((byte) 4, "Регистрация");
            }
        }
        // Going up from the link deselects it while still inside the body, and only then moves
        // back a page; going down selects the link at the last body page before it moves on. Each
        // change rebuilds the text so the highlight matches.
        if (this.lastKey == -1) {
            if (this.scrollOffset < this.noticeLineCount && this.linkSelected) {
                this.linkSelected = false;
                this.scrollText = this.buildNoticeText(this.linkSelected);
            } else if (this.scrollOffset > 0) {
                this.scrollOffset -= this.itemsPerPage;
            }
        } else if (this.lastKey == -2) {
            if (this.scrollOffset + this.itemsPerPage >= this.noticeLineCount && !this.linkSelected) {
                this.linkSelected = true;
                this.scrollText = this.buildNoticeText(this.linkSelected);
            } else if (this.scrollOffset + this.itemsPerPage < this.scrollText.lineCount()) {
                this.scrollOffset += this.itemsPerPage;
            }
        }
        // The "0" key opens the service link only while the link is highlighted, and a failing
        // platformRequest is ignored.
        if (this.lastKey == Canvas.KEY_NUM0 && this.linkSelected) {
            try {
                this.midlet.platformRequest(this.serviceUrl);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws the background, logo and up arrow, then up to four menu buttons from y 120 at 20 px
     * steps, with the selected one wider and using the active icon strip, and finally a down arrow
     * under the last row.
     */
    private void drawMainMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(this.titleImage, 1, 0, GameData.drawAnchor);
        g.drawImage(GameData.logoImage, 45, 5, GameData.drawAnchor);
        GameData.drawMm3Image(g, 100, 200);
        GfxUtil.drawArrow(g, 93, 111, (byte) 0, 0, 0xffe4, 0xc48d2);
        // pageRange gives the first and end index of the window of up to four entries that
        // contains the cursor.
        int[] range = GameScreen.pageRange(GameData.menuIcons.length, 4, this.cursor);
        for (int entry = range[0]; entry < range[1]; ++entry) {
            int[] icons = GameData.menuIcons[entry];
            int y = 120 + 20 * (entry - range[0]);
            boolean selected = this.cursor == entry;
            boolean quickStartSelected = this.cursor == 2;
            int x = 35;
            // The selected button starts 12 px further left and is 24 px wider, so it sticks out
            // 12 px on each side.
            if (selected) {
                x -= 12;
            }
            // The edge image holds the left cap in its left half and the right cap in its right
            // half.
            int edgeWidth = this.buttonEdge.getWidth() / 2;
            int height = this.buttonEdge.getHeight();
            int tileWidth = this.buttonBody.getWidth();
            SpriteUtil.drawRegion(g, this.buttonEdge, 0, 0, edgeWidth, height, 0, x, y);
            // Body width is 116 px minus both caps; for example caps of 10 px give 96 px, or 120
            // px when selected. It is filled with as many whole tiles as fit.
            int bodyWidth = 116 - (edgeWidth << 1);
            if (selected) {
                bodyWidth += 24;
            }
            for (int l = 0; l < bodyWidth / tileWidth; ++l) {
                g.drawImage(this.buttonBody, x + edgeWidth + l * tileWidth, y, GameData.drawAnchor);
            }
            SpriteUtil.drawRegion(g, this.buttonEdge, edgeWidth, 0, edgeWidth, height, 0, x + edgeWidth + bodyWidth, y);
            Image iconStrip;
            if (selected) {
                // Entry 2 (quick start) keeps the inactive icon strip even when selected, unless
                // quickStartEnabled allows it.
                if (quickStartSelected && !GameData.quickStartEnabled) {
                    iconStrip = this.tabImage;
                } else {
                    iconStrip = this.tabImageActive;
                }
                // Puts x back so the icons sit at the same place whether or not the button is
                // selected.
                x += 12;
            } else {
                iconStrip = this.tabImage;
            }
            // Each icon is a 13x13 cell of the strip at column 13 times its index; four icons are
            // spaced 15 px from x + 30, other counts 23 px from x + 38.
            if (icons.length == 4) {
                for (int l = 0; l < icons.length; l++) {
                    SpriteUtil.drawRegion(g, iconStrip, 13 * icons[l], 0, 13, 13, 0, x + 30 + l * 15, y + 2);
                }
            } else {
                for (int l = 0; l < icons.length; l++) {
                    SpriteUtil.drawRegion(g, iconStrip, 13 * icons[l], 0, 13, 13, 0, x + 38 + l * 23, y + 2);
                }
            }
        }
        GfxUtil.drawArrow(g, 89, 122 + 20 * (range[1] - range[0]) - 4, (byte) 1, 0, 0xffe4, 0xc48d2);
    }

    /**
     * Draws the version and build lines first, then the current page's lines starting two rows
     * lower.
     */
    private void drawAbout(Graphics graphics) {
        GfxUtil.drawTitle("游戏关于", graphics);
        GfxUtil.drawSoftKeys(null, "Назад", graphics);
        String[] data = this.aboutInfo[this.aboutPage];
        graphics.setFont(GameData.smallFont);
        GfxUtil.drawText(new StringBuffer().append("Номер версии:").append(GameData.getVersion()).toString(), 10, 40, Graphics.TOP | Graphics.LEFT, -1, 0xffc700, graphics);
        GfxUtil.drawText(new StringBuffer().append("资源号：").append(GameData.buildDate).toString(), 10, 40 + GameData.fontHeight, Graphics.TOP | Graphics.LEFT, -1, 0xffc700, graphics);
        for (int i = 0; i < data.length; i++) {
            GfxUtil.drawText(data[i], 10, 40 + (GameData.fontHeight << 1) + i * GameData.fontHeight, Graphics.TOP | Graphics.LEFT, -1, 0xffc700, graphics);
        }
    }

    /**
     * Stores typed text in the account name (cursor 0) or password (cursor 1) slot, only on the
     * login screen.
     */
    public final void setInputText(String text) {
        if (this.screenId == 3 && this.cursor < 2) {
            // A longer password restarts the blink cycle.
            if (this.cursor == 1 && GameData.slotNames[1].length() < text.length()) {
                this.blinkTimer = 0;
            }
            GameData.slotNames[this.cursor] = text;
        }
    }

    /**
     * Writes the network choice, four fixed bytes, server code, account name, password, user name
     * and device key in that order and sends them as command 0x01; quick start sends the same
     * fields as command 0x16.
     */
    private void sendLogin() {
        this.outPacket.reset();
        this.outPacket.writeByte(GameData.networkChoice);
        this.outPacket.writeByte((byte) 1);
        this.outPacket.writeByte((byte) 5);
        this.outPacket.writeByte((byte) 2);
        this.outPacket.writeByte((byte) 0x0B);
        this.outPacket.writeString(GameData.serverCode);
        this.outPacket.writeString(GameData.slotNames[0]);
        this.outPacket.writeString(GameData.slotNames[1]);
        this.outPacket.writeString(GameData.userName);
        this.outPacket.writeString(GameScreen.getDeviceKey());
        this.network.send((byte) 0x01);
    }

    /**
     * Reads the account number, saves the settings and fills serverList and a new list form from
     * the rest of the reply. It is called from handlePacket, so it replaces form from the calling
     * thread.
     */
    private void loadServerList() {
        // Starts reading right after the status byte, which handlePacket has already read.
        this.inPacket.skip();
        GameData.slotNames[2] = String.valueOf(this.inPacket.readInt());
        // When login is not remembered, the name and password are blanked only while saving and
        // then restored, so they stay in memory but are not written to the store.
        if (rememberLogin) {
            Storage.saveSettings();
        } else {
            String name = GameData.slotNames[0];
            String password = GameData.slotNames[1];
            GameData.slotNames[0] = "";
            GameData.slotNames[1] = "";
            Storage.saveSettings();
            GameData.slotNames[0] = name;
            GameData.slotNames[1] = password;
        }
        int serverCount = this.inPacket.readInt();
        // A negative count, or one larger than the packet's byte length, cannot be real and
        // becomes 0; each row takes at least one byte, so a true count never exceeds the length.
        if (serverCount < 0 || serverCount > this.inPacketLength) {
            serverCount = 0;
        }
        this.serverList = new String[serverCount][6];
        this.form = new UiForm();
        this.form.load("/data/ui/SNP_List.bin");
        String[][] table = new String[this.serverList.length][3];
        // A reply that ends early stops the loop; rows not reached keep null entries in both
        // arrays.
        try {
            for (int i = 0; i < this.serverList.length; i++) {
                int id = this.inPacket.readInt();
                String serverName = this.inPacket.readString();
                String addr = this.inPacket.readString();
                byte status = this.inPacket.readByte();
                byte load = this.inPacket.readByte();
                String notice = this.inPacket.readString();
                this.serverList[i][0] = String.valueOf(id);
                this.serverList[i][1] = serverName;
                this.serverList[i][2] = addr;
                // Status bytes outside the label table get an empty label instead of an exception.
                String statusLabel = status >= 0 && status < this.statusLabels.length ? this.statusLabels[status] : "";
                this.serverList[i][3] = statusLabel;
                this.serverList[i][4] = String.valueOf(load);
                this.serverList[i][5] = notice;
                table[i][0] = serverName;
                table[i][1] = String.valueOf(load);
                table[i][2] = statusLabel;
            }
        } catch (Exception ex) {
        }
        // Item 0 of the server list form is the table; it gets one row per server with name, load
        // and status in its three columns.
        ListTable list = (ListTable) this.form.getItem((byte) 0);
        list.setHeaders(new String[]{"Сервера", "Роли", "Статус"}, 0x770d0f, 0xffc700);
        for (int i = 0; i < table.length; i++) {
            ListCell[] rows = new ListCell[list.columnCount()];
            for (int j = 0; j < list.columnCount(); j++) {
                rows[j] = new ListCell();
                rows[j].setCells(null, new int[]{GameData.colorPink}, new String[]{table[i][j]}, null, null, -1, null, j != 0);
            }
            list.addRow(rows);
        }
        this.form.focus(list.id);
        this.form.padding = 2;
    }

    /**
     * Draws a translucent band with centred text and counts frames; on the 13th call the band is
     * not drawn, the counter resets and the step it belongs to ends.
     */
    private void drawToast(Graphics g, String text) {
        this.hintTimer++;
        if (this.hintTimer < 13) {
            GfxUtil.fillTranslucent(0, 89, 176, 30, 0, g);
            // Centred on the 176 px wide screen.
            GfxUtil.drawText(text, 88 - GameData.smallFont.stringWidth(text) / 2, 93, Graphics.TOP | Graphics.LEFT, -1, 0xffffff, g);
        } else {
            this.hintTimer = 0;
            // Step 7 (store repair) returns to the form; steps 2, 3 and 5 clear the error, and go
            // back to step 0 when the error was 2.
            if (this.subStep == 7) {
                this.subStep = 0;
            } else if (this.subStep == 2 || this.subStep == 3) {
                if (this.inputError == 2) {
                    this.subStep = 0;
                }
                this.inputError = 0;
            } else if (this.subStep == 5) {
                if (this.inputError == 2) {
                    this.subStep = 0;
                }
                this.inputError = 0;
            }
            // On the server list the toast is the row notice, so its overlay flag is cleared as
            // well.
            if (this.screenId == 6) {
                this.subState = 0;
            }
        }
    }

    /**
     * Draws a window of up to four rows that ends at the selection, plus a scroll bar. For example
     * 10 items with selection 6 show rows 3 to 6.
     */
    private void drawMenuList(int x, int y, String[] items, int selIndex, Graphics g, boolean clearBg, byte totalPerPage) {
        int startIdx;
        int endIdx = (byte) items.length;
        // Lists of four or fewer rows are shown whole.
        if (endIdx > 4) {
            if (selIndex + 1 <= 4) {
                startIdx = 0;
                endIdx = 4;
            } else {
                startIdx = (byte) (selIndex + 1 - 4);
                endIdx = (byte) (startIdx + 4);
            }
        } else {
            startIdx = 0;
        }
        for (int i = startIdx; i < endIdx; i++) {
            if (selIndex == i) {
                g.setColor(0x764e00);
                g.fillRect(20, 30 + (i - startIdx) * GameData.fontHeight, GameData.smallFont.stringWidth(items[i]) + 10, GameData.fontHeight);
                GfxUtil.drawText(items[i], 25, 30 + (i - startIdx) * GameData.fontHeight, GameData.drawAnchor, 0, 0xf9df00, g);
            } else {
                GfxUtil.drawText(items[i], 25, 30 + (i - startIdx) * GameData.fontHeight, GameData.drawAnchor, 0, 0xffffff, g);
            }
        }
        FormLabel.drawScrollBar(items.length, 4, this.selectedIndex, 176, 39, 69, g);
    }

    /**
     * Shows an untitled alert for 2000 ms; MIDP then returns to the displayable that was current
     * before, normally this canvas.
     */
    public final void showAlert(String text, int timeMillis) {
        this.alert = new Alert("");
        this.alert.setString(text);
        this.alert.setTimeout(2000);
        Display.getDisplay(this.midlet).setCurrent(this.alert);
    }

    /**
     * A new form is created on each call and replaces the canvas on the display; the loop thread
     * keeps running behind it.
     */
    private void openAccountForm(byte formMode, String title) {
        this.promptScreen = null;
        this.promptScreen = new AccountForm(this, formMode, title);
        Display.getDisplay(this.midlet).setCurrent(this.promptScreen);
    }

    public final void show() {
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    /**
     * A failing platformRequest is ignored, and the application quits either way.
     */
    private void openUrlAndQuit(String url) {
        try {
            this.midlet.platformRequest(url);
        } catch (Exception ex) {
        }
        this.midlet.quit();
    }

    private FormTextField textField(int id) {
        return (FormTextField) this.form.getItem((byte) id);
    }

    private FormLabel label(int id) {
        return (FormLabel) this.form.getItem((byte) id);
    }

    /**
     * Sends an empty command 0x20; reply -32 fills the notice and sets noticeReceived, which stops
     * further requests.
     */
    private void requestNotice() {
        if (!this.noticeReceived) {
            this.outPacket.reset();
            this.network.send((byte) 0x20);
        }
    }

    /**
     * Builds the notice text: noticeText followed by the service link in the tag markup RichText
     * reads, wrapped to 164 px. The "a=0" attribute is added only when the link is selected.
     */
    private RichText buildNoticeText(boolean selected) {
        String link;
        if (selected) {
            link = new StringBuffer().append("<#|c=FFC700|a=0|$>").append(this.serviceUrl).append("</#>").toString();
        } else {
            link = new StringBuffer().append("<#|c=FFC700|$>").append(this.serviceUrl).append("</#>").toString();
        }
        return new RichText(new StringBuffer().append(this.noticeText).append(link).toString(), 0xffffff, (short) 164);
    }

    static PacketBuffer getOutPacket(MainGameCanvas canvas) {
        return canvas.outPacket;
    }

    /**
     * Setting state 1 makes the next painted frame of screen 9 send the handshake report.
     */
    static void startHandshake(byte fromScreen) {
        handshakeState = 1;
    }

    /**
     * The next handshake on screen 9 then sends only the user name instead of ending at once.
     */
    static void requestResend(MainGameCanvas canvas, boolean b) {
        canvas.pendingResend = true;
    }

    /**
     * Decodes one reply: byte 0 is the command, and every later field must be read in the exact
     * order the server wrote it. It sets fields that the loop thread reads on its next frame.
     */
    static void handlePacket(MainGameCanvas canvas, byte[] data) {
        canvas.inPacket.setData(data);
        canvas.inPacketLength = data.length;
        // Commands not listed below are ignored.
        byte cmd = canvas.inPacket.readByte();
        byte status;
        switch (cmd) {
            // -33, -20 and -21 all show the server's message and report success.
            case -33:
                canvas.popupMessage = canvas.inPacket.readString();
                canvas.popupVisible = true;
                canvas.replyCode = 1;
                break;
            case -32:
                canvas.linkSelected = false;
                canvas.noticeTitle = canvas.inPacket.readString();
                canvas.noticeText = canvas.inPacket.readString();
                canvas.serviceUrl = new StringBuffer().append("http://").append(canvas.inPacket.readString()).toString();
                canvas.scrollText = canvas.buildNoticeText(false);
                canvas.noticeReceived = true;
                canvas.noticeLineCount = new RichText(canvas.noticeText, 0xffffff, (short) 164).lineCount();
                break;
            // These replies skip one byte and show the message as a popup without changing
            // replyCode.
            case -31:
            case -30:
            case -29:
            case -28:
            case -27:
            case -26:
                canvas.inPacket.readByte();
                canvas.popupMessage = canvas.inPacket.readString();
                canvas.popupVisible = true;
                break;
            // Quick-start reply: status 1 carries the account number, server id, address and
            // pending screen and gives reply 1. Status 2 adds a message and link first and gives
            // 20, status 3 only a message and link for 21, and status 0 a failure message for 2.
            case -22:
                status = canvas.inPacket.readByte();
                if (status == 0) {
                    canvas.popupMessage = canvas.inPacket.readString();
                    canvas.replyCode = 2;
                } else if (status == 2) {
                    canvas.popupMessage = canvas.inPacket.readString();
                    GameData.pendingMessage = canvas.inPacket.readString();
                    // Skips the field before the account number, as loadServerList does.
                    canvas.inPacket.skip();
                    GameData.slotNames[2] = Integer.toString(canvas.inPacket.readInt());
                    GameData.serverId = canvas.inPacket.readByte();
                    ConnectionConfig.url = new StringBuffer().append("socket://").append(canvas.inPacket.readString()).toString();
                    GameData.pendingScreen = canvas.inPacket.readInt();
                    GameData.eventInfo[0] = Integer.toString(GameData.pendingScreen);
                    canvas.replyCode = 20;
                } else if (status == 1) {
                    canvas.inPacket.skip();
                    GameData.slotNames[2] = Integer.toString(canvas.inPacket.readInt());
                    GameData.serverId = canvas.inPacket.readByte();
                    ConnectionConfig.url = new StringBuffer().append("socket://").append(canvas.inPacket.readString()).toString();
                    GameData.pendingScreen = canvas.inPacket.readInt();
                    GameData.eventInfo[0] = Integer.toString(GameData.pendingScreen);
                    canvas.replyCode = 1;
                } else if (status == 3) {
                    canvas.popupMessage = canvas.inPacket.readString();
                    GameData.pendingMessage = canvas.inPacket.readString();
                    canvas.replyCode = 21;
                }
                break;
            case -21:
            case -20:
                canvas.popupMessage = canvas.inPacket.readString();
                canvas.popupVisible = true;
                canvas.replyCode = 1;
                break;
            // Failure replies carrying a byte and a message; reply code 2 lets screen 9 show the
            // message.
            case -17:
            case -14:
                canvas.inPacket.readByte();
                canvas.replyCode = 2;
                canvas.popupMessage = canvas.inPacket.readString();
                break;
            // Status 1 carries a server id and address and gives 1; otherwise a message follows,
            // and status 2 adds a link and the server list (reply 20), status 3 a link only (21),
            // and any other status gives 2.
            case -16:
            case -8:
                status = canvas.inPacket.readByte();
                if (status == 1) {
                    GameData.serverId = (byte) canvas.inPacket.readInt();
                    ConnectionConfig.url = new StringBuffer().append("socket://").append(canvas.inPacket.readString()).toString();
                    canvas.replyCode = 1;
                } else {
                    canvas.popupMessage = canvas.inPacket.readString();
                    if (status == 2) {
                        GameData.pendingMessage = canvas.inPacket.readString();
                        canvas.replyCode = 20;
                        canvas.loadServerList();
                    } else if (status == 3) {
                        GameData.pendingMessage = canvas.inPacket.readString();
                        canvas.replyCode = 21;
                    } else {
                        canvas.replyCode = 2;
                    }
                }
                break;
            // Recovery reply: status 1 carries an account name and password and reopens the
            // registration form with them; otherwise the message is read and both saved values are
            // blanked.
            case -13:
                status = canvas.inPacket.readByte();
                if (status == 1) {
                    canvas.savedCredentials[0] = canvas.inPacket.readString();
                    canvas.savedCredentials[1] = canvas.inPacket.readString();
                    canvas.setScreen(canvas.returnScreen, (byte) 9);
                    canvas.openAccountForm((byte) 4, "Регистрация");
                } else {
                    canvas.inPacket.readString();
                    canvas.savedCredentials[0] = "";
                    canvas.savedCredentials[1] = "";
                }
                break;
            case -9:
                break;
            // Registration reply. Status 1 counts the success, keeps the registered name for the
            // next request and moves the entered credentials into GameData.slotNames. The server
            // list that follows is loaded before the code is set, because the loop acts as soon as
            // it sees the code.
            case -7:
            case -2:
                status = canvas.inPacket.readByte();
                if (status == 1) {
                    if (++retryCount > 127) {
                        retryCount = 127;
                    }
                    retryToken = canvas.lastUser;
                    GameData.slotNames[0] = canvas.credentials[0];
                    GameData.slotNames[1] = canvas.credentials[1];
                    canvas.loadServerList();
                    canvas.replyCode = 1;
                } else {
                    canvas.popupMessage = canvas.inPacket.readString();
                    if (status == 2) {
                        GameData.pendingMessage = canvas.inPacket.readString();
                        canvas.replyCode = 20;
                        canvas.loadServerList();
                    } else if (status == 3) {
                        GameData.pendingMessage = canvas.inPacket.readString();
                        canvas.replyCode = 21;
                    } else if (status == 4) {
                        canvas.pendingPassword = canvas.inPacket.readString();
                        canvas.replyCode = 2;
                    } else if (status == 0) {
                        canvas.popupVisible = true;
                        canvas.replyCode = 3;
                    }
                }
                break;
            // Login reply: status 1 loads the server list before setting reply 1, so screen 6
            // finds its form ready; status 2 loads it too and offers a link, status 3 only a link
            // and status 0 a failure message.
            case -6:
            case -1:
                status = canvas.inPacket.readByte();
                if (status == 1) {
                    canvas.loadServerList();
                    canvas.replyCode = 1;
                } else {
                    canvas.popupMessage = canvas.inPacket.readString();
                    if (status == 2) {
                        GameData.pendingMessage = canvas.inPacket.readString();
                        canvas.waitingReply = false;
                        canvas.loadServerList();
                        canvas.replyCode = 20;
                    } else if (status == 3) {
                        GameData.pendingMessage = canvas.inPacket.readString();
                        canvas.replyCode = 21;
                    } else if (status == 0) {
                        canvas.replyCode = 2;
                    }
                }
                break;
            case -5:
                canvas.inPacket.readByte();
                break;
            // Handshake reply: stores and saves the user name, and state 3 sends the waiting
            // screen on to the menu.
            case 23:
                GameData.userName = canvas.inPacket.readString();
                Storage.saveSettings();
                handshakeState = 3;
                break;
            // Status 1 stores two strings in GameData and sends an empty command 9; any other
            // status returns to the menu with screen 16 as origin.
            case 24:
                if (canvas.inPacket.readByte() == 1) {
                    GameData.userPassword = canvas.inPacket.readString();
                    GameData.sessionToken = canvas.inPacket.readString();
                    canvas.serverInfoReady = true;
                    canvas.outPacket.reset();
                    canvas.network.send((byte) 9);
                } else {
                    canvas.serverInfoReady = false;
                    canvas.setScreen((byte) 1, (byte) 16);
                }
                break;
            default:
                break;
        }
    }

    static FormTextField getTextField(MainGameCanvas canvas, int idx) {
        return canvas.textField(idx);
    }

    static String[] getCredentials(MainGameCanvas canvas) {
        return canvas.credentials;
    }

    /**
     * Layout: network choice, four fixed bytes, device key, retry count, the previous account name
     * only when the count is nonzero, server code, account, password, user name, contact, option
     * byte and answer; it is sent as command 0x02.
     */
    static void sendRegistration(MainGameCanvas canvas, String account, String password, String contact, byte option, String answer) {
        canvas.outPacket.reset();
        canvas.outPacket.writeByte(GameData.networkChoice);
        canvas.outPacket.writeByte((byte) 1);
        canvas.outPacket.writeByte((byte) 5);
        canvas.outPacket.writeByte((byte) 2);
        canvas.outPacket.writeByte((byte) 0x0B);
        canvas.outPacket.writeString(GameScreen.getDeviceKey());
        canvas.outPacket.writeByte(retryCount);
        if (retryCount != 0) {
            canvas.outPacket.writeString(retryToken);
        }
        canvas.outPacket.writeString(GameData.serverCode);
        // Remembered so a successful reply can store it as retryToken.
        canvas.lastUser = account;
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(password);
        canvas.outPacket.writeString(GameData.userName);
        canvas.outPacket.writeString(contact);
        canvas.outPacket.writeByte(option);
        canvas.outPacket.writeString(answer);
        canvas.network.send((byte) 0x02);
    }

    /**
     * Sets screenId directly, without setScreen, so cursor, subState and the form are left as they
     * are.
     */
    static void setLoginScreen(MainGameCanvas canvas, byte screen) {
        canvas.screenId = 3;
    }

    static byte getScreenId(MainGameCanvas canvas) {
        return canvas.screenId;
    }

    /**
     * Sends flag, account, old and new password as command 14.
     */
    static void sendChangePassword(MainGameCanvas canvas, String account, String oldPassword, String newPassword, byte flag) {
        canvas.outPacket.reset();
        canvas.outPacket.writeByte(flag);
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(oldPassword);
        canvas.outPacket.writeString(newPassword);
        canvas.network.send((byte) 14);
    }

    /**
     * Writes the same four fixed bytes as the login request, without the network choice, then
     * account, password and advanced password, as command 20.
     */
    static void sendSetAdvancedPassword(MainGameCanvas canvas, String account, String password, String advancedPassword) {
        canvas.outPacket.reset();
        canvas.outPacket.writeByte((byte) 1);
        canvas.outPacket.writeByte((byte) 5);
        canvas.outPacket.writeByte((byte) 2);
        canvas.outPacket.writeByte((byte) 0x0B);
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(password);
        canvas.outPacket.writeString(advancedPassword);
        canvas.network.send((byte) 20);
    }

    /**
     * Sends the account and recovery method as command 26.
     */
    static void sendRecoverPassword(MainGameCanvas canvas, String account, byte method) {
        canvas.outPacket.reset();
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeByte(method);
        canvas.network.send((byte) 26);
    }

    /**
     * Sends account, advanced password and phone number as command 27; unbinding in the next
     * method omits the number and uses command 28.
     */
    static void sendBindPhone(MainGameCanvas canvas, String account, String advancedPassword, String phone) {
        canvas.outPacket.reset();
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(advancedPassword);
        canvas.outPacket.writeString(phone);
        canvas.network.send((byte) 27);
    }

    static void sendUnbindPhone(MainGameCanvas canvas, String account, String advancedPassword) {
        canvas.outPacket.reset();
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(advancedPassword);
        canvas.network.send((byte) 28);
    }

    static void sendBindEmail(MainGameCanvas canvas, String account, String advancedPassword, String email) {
        canvas.outPacket.reset();
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(advancedPassword);
        canvas.outPacket.writeString(email);
        canvas.network.send((byte) 29);
    }

    static void sendUnbindEmail(MainGameCanvas canvas, String account, String advancedPassword) {
        canvas.outPacket.reset();
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(advancedPassword);
        canvas.network.send((byte) 30);
    }

    /**
     * Sends account, password, advanced password, real name, an id type byte and the id number as
     * command 31.
     */
    static void sendBindIdDocument(MainGameCanvas canvas, String account, String password, String advancedPassword, String realName, byte idType, String idNumber) {
        canvas.outPacket.reset();
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(password);
        canvas.outPacket.writeString(advancedPassword);
        canvas.outPacket.writeString(realName);
        canvas.outPacket.writeByte(idType);
        canvas.outPacket.writeString(idNumber);
        canvas.network.send((byte) 31);
    }

    /**
     * Writes the four fixed bytes, then account and id number, as command 21; the next method
     * sends the same layout as command 33.
     */
    static void sendFreezeAccount(MainGameCanvas canvas, String account, String idNumber) {
        canvas.outPacket.reset();
        canvas.outPacket.writeByte((byte) 1);
        canvas.outPacket.writeByte((byte) 5);
        canvas.outPacket.writeByte((byte) 2);
        canvas.outPacket.writeByte((byte) 0x0B);
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(idNumber);
        canvas.network.send((byte) 21);
    }

    static void sendUnfreezeAccount(MainGameCanvas canvas, String account, String idNumber) {
        canvas.outPacket.reset();
        canvas.outPacket.writeByte((byte) 1);
        canvas.outPacket.writeByte((byte) 5);
        canvas.outPacket.writeByte((byte) 2);
        canvas.outPacket.writeByte((byte) 0x0B);
        canvas.outPacket.writeString(account);
        canvas.outPacket.writeString(idNumber);
        canvas.network.send((byte) 33);
    }
}
