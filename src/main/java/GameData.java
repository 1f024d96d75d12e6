/*
 * Keeps the client's shared global state in static fields: session and login values, UI settings,
 * layout constants, colour tables, localized menu text and images that are loaded later. Other
 * code reads and writes these fields directly. The logic here toggles bits in unlockBits, keeps
 * menuOpenStates and the state text in menuEntries in step, and loads or drops groups of images
 * through GfxUtil.loadImage. Groups are fetched on demand and set back to null to release them, so
 * drawing code must load a group before it uses those fields. loadBattleImages sets imagesLoaded
 * once its group is fetched.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Declares no instance members; every field and method is static, so the whole program shares one
 * copy of this state.
 */
public final class GameData {

    /**
     * Sized from GameTables.itemIds when the class initializes, giving one flag per item index;
     * the length does not follow later changes to that table.
     */
    public static boolean[] visitedFlags = new boolean[GameTables.itemIds.length];

    static boolean ready = false;

    public static int counter = 0;

    public static String buildDate = "2009-04-07-00";

    public static boolean soundEnabled = false;
    public static boolean quickStart;
    public static int pendingScreen;
    public static boolean quickStartEnabled = false;
    public static boolean paused = false;

    public static String httpPrefix = "http://";

    public static String promoText = "\u0411\u043e\u043b\u0435\u0435 \u0437\u0430\u0445\u0432\u0430\u0442\u044b\u0432\u0430\u044e\u0449\u0438\u043c \u0434\u0435\u043b\u0430\u0442\u044c \u0432 wap.portal.example";

    public static boolean networkBusy = false;
    public static byte networkChoice = 0;

    /**
     * Must stay above fontHeight and maxVisibleRows, whose initializers read it, because static
     * fields initialize in textual order.
     */
    public static final Font smallFont = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static String
            loginServletPath = "/LoginServer_1_01_05/PowerServlet",
            loginHost = "login.portal.example:8080",
            wapHomeUrl = "http://wap.portal.example";
    static String
            clientMajor = "1", clientMinor = "1";

    public static String userName = "";
    public static String userPassword = "";
    public static String sessionToken = "";
    public static byte loginState = 0;
    public static boolean loggedIn = false;
    public static String pendingMessage = "";
    static String sessionSeed = "1065752577036683353";

    public static final byte[] specVersionKey = {
            106, 97, 118, 97, 46, 115, 112, 101, 99, 105, 102, 105, 99,
            97, 116, 105, 111, 110, 46, 118, 101, 114, 115, 105, 111, 110 };

    /**
     * Read once at class initialization, so it holds the height of the small system font for the
     * whole run.
     */
    public static final int fontHeight = smallFont.getHeight();

    public static boolean dirty = false;

    static byte screenState = 0;
    /**
     * DeviceCheck.isSupported() runs once, during class initialization, and its result cannot
     * change afterwards.
     */
    public static final boolean deviceSupported = DeviceCheck.isSupported();

    /**
     * Held as a String, so its leading zeros are kept.
     */
    static String serverCode = "0001";
    /**
     * Constructed as soon as GameData is first initialized, before any load method runs.
     */
    static MusicPlayer music = new MusicPlayer(-1);
    static boolean refreshPending = false;
    /**
     * Bit set read by isFlagSet and written by setFlag; as a byte it stores only bits 0 to 7.
     */
    static byte unlockBits = 0;

    /**
     * Integer division rounds down, and one row is then subtracted; with a 14-pixel font, 133 / 14
     * = 9 and the result is 8 rows.
     */
    public final static byte maxVisibleRows = (byte)(133/fontHeight - 1);

    public static byte serverId = 0;

    public static byte scrollStep = 1;
    public static int selectionCursor = 0;
    /**
     * Starts at -1, outside any 0-based index, while selectionCursor starts at 0.
     */
    public static int lastSelection = -1;

    public static String [] slotNames = new String[]{"","","","0","","","",""};
    public static String [] eventInfo = new String[]{"6","\u0418\u0441\u043f\u044b\u0442\u0430\u043d\u0438\u0435 Cialis","200","0","2","1"};

    /**
     * Mode codes 0 to 5; these are plain non-final statics, so they are not compile-time constants
     * and cannot be used as switch case labels.
     */
    public static byte modeIdle = 0;
    public static byte modeBattle = 1;
    public static byte modeShop = 2;
    public static byte modeRest = 3;
    public static byte modeChat = 4;
    public static byte modeTeam = 5;


    /**
     * Only its length is read here, to size slotValues to five entries.
     */
    private static int[] slotSentinels = {
            -1, -2, -3, -4, -5
    };

    /**
     * Five ints that start at zero, one for each entry of slotSentinels.
     */
    public static int[] slotValues = new int[slotSentinels.length];

    /**
     * Colours are 0xRRGGBB values, the form Graphics.setColor(int) takes.
     */
    public static final int[] paletteColors = {
            0xFFFFFF, 0xFFACDD, 0x33FF00, 0x00FFCC, 0xFFFF66, 0xFFFFFF, 0xFF8B00, 0xFFFFFF, 0xFF0000, 0xFFFFFF, 0xFFFFFF
    };

    // Each entry is {label, state text}
    public static String[][][] menuEntries =  {
            {
                    {"\u041c\u0443\u0437\u044b\u043a\u0430", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u041f\u043e\u0437\u0432\u043e\u043b\u044c\u0442\u0435 \u043f\u0440\u043e\u0434\u0435\u043c\u043e\u043d\u0441\u0442\u0440\u0438\u0440\u043e\u0432\u0430\u0442\u044c \u0441\u0432\u043e\u044e", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u0412\u043e\u0437\u043c\u043e\u0436\u043d\u043e\u0441\u0442\u0438 \u0442\u043e\u0440\u0433\u043e\u0432\u043b\u0438", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u0420\u0430\u0437\u0440\u0435\u0448\u0438\u0442\u044c", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u0421\u0432\u0435\u0442\u043e\u043f\u0440\u043e\u0437\u0440\u0430\u0447\u043d\u044b\u0435 \u044d\u0444\u0444\u0435\u043a\u0442\u0430", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u0428\u0430\u0433 \u043d\u0430\u0433\u0440\u0443\u0437\u043a\u0438", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u0410\u0432\u0442\u043e\u043c\u0430\u0442\u0438\u0447\u0435\u0441\u043a\u0438 \u0440\u0435\u043c\u043e\u043d\u0442", "\u0417\u0430\u043a\u0440\u044b\u0442\u044c"}
            },
            {
                    {"\u041d\u0430\u0446\u0438\u043e\u043d\u0430\u043b\u044c\u043d\u044b\u0439 \u0427\u0430\u0442", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u041f\u043b\u043e\u0449\u0430\u0434\u044c \u0447\u0430\u0442", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u041a\u043b\u0430\u043d \u0447\u0430\u0442", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u041a\u043e\u043c\u0430\u043d\u0434\u044b \u0427\u0430\u0442", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u041c\u0438\u0440 \u0447\u0430\u0442", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u6253\u602a \u0438\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u0438", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"}
            },
            {
                    {"\u041f\u043e\u043a\u0430\u0437\u0430\u0442\u044c \u043f\u0430\u0440\u0442\u043d\u0435\u0440\u0443 \u0438\u043c\u044f", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"Team \u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u041a\u043e\u043c\u0430\u043d\u0434\u0430 \u043f\u043e\u0432\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435 \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0442\u0435\u043b\u044f", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u0421\u043b\u0443\u0448\u0430\u0442\u044c \u041c\u0430\u043b\u0435\u043d\u044c\u043a\u0430\u044f \u043a\u0430\u0440\u0442\u0430", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u0414\u0440\u0443\u0433\u0438\u0435 \u043f\u043e\u0441\u043b\u0435\u0434\u0441\u0442\u0432\u0438\u044f \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0442\u0435\u043b\u044c", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u0418\u0445 \u043f\u043e\u0441\u043b\u0435\u0434\u0441\u0442\u0432\u0438\u044f \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0442\u0435\u043b\u044c", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"},
                    {"\u0412\u043e\u043b\u043e\u0441\u044b \u043f\u0435\u0440\u0435\u043a\u043b\u044e\u0447\u0430\u0442\u0435\u043b\u044c", "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c"}
            },
    };

    /**
     * Parallel to menuEntries: the groups hold 7, 6 and 7 entries in both arrays, so the same type
     * and index address both. The first group's last entry starts false, and its state text
     * already matches the text setMenuOpen writes for a closed entry.
     */
    public static boolean[][] menuOpenStates = {

            {
                    true, true, true, true, true, true, false
            },

            {
                    true, true, true, true, true, true
            },

            {
                    true, true, true, true, true, true, true
            }

    };

    /**
     * Paths carry no file extension. Index order alone pairs them with emoteCodes, so inserting a
     * path shifts every later pairing.
     */
    public static final String [] emoteImagePaths = new String[]{
            "/em01","/em02","/em03","/em04","/em05","/em06","/em07","/em08","/em09","/em10","/em11","/em12","/em13","/em14","/em15",
            "/em16","/em17","/em18","/em19","/em20","/em21","/em22","/em23","/em24","/em25","/jin","/yin","/tong","/j$","/y$","/jyz",
            "/yyz","/tb","/hz1","/hz2","/hz3","/hz4"
    };
    /**
     * Parallel to emoteImagePaths. Both hold 37 entries, and the code at index i is "=" followed
     * by i in two digits, so "=00" pairs with "/em01", "=24" with "/em25" and "=25" with
     * "/jin".
     */
    public static final String [] emoteCodes = new String[]{
            "=00","=01","=02","=03","=04","=05","=06","=07","=08","=09","=10","=11","=12","=13","=14","=15",
            "=16","=17","=18","=19","=20","=21","=22","=23","=24","=25","=26","=27","=28","=29","=30","=31",
            "=32","=33","=34","=35","=36"
    };

    /**
     * Each anchor combines one vertical and one horizontal flag, as Graphics.drawImage and
     * drawString require.
     */
    public static int drawAnchor = Graphics.TOP|Graphics.LEFT;
    public static int textAnchor = Graphics.TOP|Graphics.HCENTER;
    public static int rightAnchor = Graphics.TOP|Graphics.RIGHT;

    public static int colorDarkBlue = 0x353743;
    public static int colorKhaki = 0xD2BF7A;
    public static int colorBrown = 0xA28D4A;
    public static int colorOrange = 0xFFBE00;
    public static int colorWhite = 0xFFFFFF;
    public static int colorGreen = 0x00FF00;
    public static int colorPink = 0xF3D7AE;
    public static int colorRed = 0xFF0000;
    public static int colorSlate = 0x7D7D7D;

    /**
     * Starts equal to fontHeight but is not final, so other code may change the spacing without
     * touching the font.
     */
    public static int lineHeight = fontHeight;

    public static int panelWidth = 90;

    /**
     * Colour tables in 0xRRGGBB form, indexed by callers.
     */
    public final static int[] statusColors = {0x00FF00, 0x02E902};
    public final static int[] rankColors =
            { 0xFFFFFF, 0xFF0000, 0x00FF00, 0xF6DC00, 0xFCFA8D, 0x888888, 0x0000FF };
    public final static int[] teamColors = { 0xFFFFFF, 0xFF0000, 0xFFFF00};

    public final static String[] tagPlaceholders =   new String[]{"$N", "$O", "$D", "$S"};


    /**
     * All of these stay null until a load method assigns them, so drawing code must not use them
     * before then.
     */
    public static Image bigBoxTopImage = null;
    public static Image medBoxTopImage = null;
    public static Image smallBoxTopImage = null;
    public static Image logoImage = null;
    public static Image bottomBarImage = null;
    public static Image alertBoxTopImage = null;
    public static Image newTopImage = null;

    public static Image loadingFrame1 = null;
    public static Image loadingFrame2 = null;
    public static Image loadingFrame3 = null;


    // Levels above 10 always pass; otherwise the bit for id in unlockBits decides.
    public static boolean isFlagSet(int id, short level) {
        // The level check comes first, so levels of 11 and above never read unlockBits.
        if(level > 10) {
            return true;
        }

        // Shifts the wanted bit down to position 0 and masks it. With unlockBits = 5 (binary 101),
        // id 2 gives 5 >> 2 = 1 and passes, while id 1 gives 5 >> 1 = 2, and 2 & 1 = 0, so it
        // fails.
        int unlocked = (unlockBits >> id) & 1;

        if(unlocked == 0) {
            return false;
        }

        return true;
    }

    /**
     * Sets or clears one bit of unlockBits; the compound assignments narrow the int result back to
     * byte. From 0, setFlag(3, true) gives 8, and setFlag(3, false) then gives 0 again.
     */
    public static void setFlag(int flag, boolean value) {
        if (value) {
            unlockBits |= 1 << flag;
        } else {
            // The inverted mask has every bit set except the chosen one, so the other flags keep
            // their values.
            unlockBits &= ~(1 << flag);
        }
    }

    /**
     * Writes the boolean first and then the matching state text. The two arrays share their
     * shapes, so an out-of-range type or index throws ArrayIndexOutOfBoundsException on the first
     * write, before either array changes.
     */
    public static void setMenuOpen(byte type, byte index, boolean open){
        menuOpenStates[type][index] = open;
        if(open){
            menuEntries[type][index][1] = "\u041e\u0442\u043a\u0440\u044b\u0432\u0430\u0442\u044c";
        } else {
            menuEntries[type][index][1] = "\u0417\u0430\u043a\u0440\u044b\u0442\u044c";
        }

    }

    /**
     * Reads only the boolean; the state text in menuEntries is not consulted.
     */
    public static boolean isMenuOpen(byte type, byte index) {
        return menuOpenStates[type][index];
    }


    public static Image nineImage = null;
    public static Image jobIconImage = null;
    public static Image selectDownImage = null;
    public static Image outfitPosImage = null;


    public static Image missIconImage = null;
    public static Image levelUpIconImage = null;
    public static Image resistIconImage = null;
    public static Image hitIconImage = null;
    public static Image summonIconImage = null;
    public static Image receiveIconImage = null;
    public static Image evadeIconImage = null;
    public static Image blockIconImage = null;
    public static Image immuneIconImage = null;


    public static Image normalNumberImage = null;
    public static Image coinImage = null;

    public static Image boxImage = null;
    public static Image missionFontImage = null;


    public static Image jobSmallImage = null;
    public static Image defaultAttackImage = null;

    public static Image yinchangImage = null;
    public static Image screenDownImage = null;


    /**
     * faceImages and attackImages are declared lower in the class, but their array initializers
     * run during class initialization, so the arrays exist before this method can be called. Each
     * call fetches every image again and replaces the earlier references.
     */
    public static void loadUiImages() {
        faceImages[0] = GfxUtil.loadImage("/ui/Face1.png");
        logoImage = GfxUtil.loadImage("/ui/t4game.png");
        bigBoxTopImage = GfxUtil.loadImage("/ui/bigBoxTop.png");
        medBoxTopImage = GfxUtil.loadImage("/ui/medBoxTop.png");
        smallBoxTopImage = GfxUtil.loadImage("/ui/smallBoxTop.png");

        Image buttom = GfxUtil.loadImage("/ui/buttom.png");
        bottomBarImage = GfxUtil.loadImage("/ui/buttom0.png");
        alertBoxTopImage = GfxUtil.loadImage("/ui/alertBoxTop.png");
        newTopImage = GfxUtil.loadImage("/ui/newTop.png");
        normalNumberImage = GfxUtil.loadImage("/ui/normalNum.png");

        // attackImages is private and nothing else in this class reads it, so these two slots are
        // reachable only through this class.
        attackImages[0] = GfxUtil.loadImage("/ui/attackSmall.png");
        attackImages[1] = GfxUtil.loadImage("/ui/attackBig.png");

        boxImage = GfxUtil.loadImage("/ui/box.png");
        missionFontImage = GfxUtil.loadImage("/ui/MissionFont.png");

    }

    /**
     * True fetches all three frames; false nulls all three so they can be garbage collected once
     * nothing else refers to them.
     */
    public static void loadLoadingImages(boolean toLoad) {
        if (toLoad) {
            loadingFrame1 = GfxUtil.loadImage("/ui/loadingjiao1.png");
            loadingFrame2 = GfxUtil.loadImage("/ui/loadingjiao2.png");
            loadingFrame3 = GfxUtil.loadImage("/ui/loadingjiao3.png");
        } else {
            loadingFrame1 = null;
            loadingFrame2 = null;
            loadingFrame3 = null;
        }
    }



    /**
     * Same load-or-release pattern as loadLoadingImages, applied to a single image.
     */
    public static void loadJobIcon(boolean toLoad) {
        if (toLoad) {
            jobIconImage = GfxUtil.loadImage("/ui/jobicon.png");
        } else {
            jobIconImage = null;
        }
    }

    /**
     * Same load-or-release pattern for the outfit position image.
     */
    public static void loadOutfitPosIcon(boolean toLoad) {
        if (toLoad) {
            outfitPosImage = GfxUtil.loadImage("/ui/outfitPos.png");
        } else {
            outfitPosImage = null;
        }
    }


    /**
     * Same load-or-release pattern for the coin image.
     */
    public static void loadCoinIcon(boolean toLoad) {
        if (toLoad) {
            coinImage = GfxUtil.loadImage("/ui/coin.png");
        } else {
            coinImage = null;
        }
    }


    /**
     * Starts null; nothing in this class assigns it.
     */
    public static GameCanvas mainCanvas = null;

    /**
     * Loads the battle group, and also writes FacePanel.faceImage, a static field of another
     * class. There is no matching release method, so these images stay referenced once loaded.
     */
    public static void loadBattleImages() {

        yinchangImage = GfxUtil.loadImage("/ui/yinchang.png");
        nineImage = GfxUtil.loadImage("/ui/9.png");
        screenDownImage = GfxUtil.loadImage("/ui/ScreenDown.png");
        jobSmallImage = GfxUtil.loadImage("/ui/jobSmall.png");
        defaultAttackImage = GfxUtil.loadImage("/ui/defaulAttack.png");

        missIconImage = GfxUtil.loadImage("/ui/Rmiss.png");
        levelUpIconImage = GfxUtil.loadImage("/ui/Rlevelup.png");
        resistIconImage = GfxUtil.loadImage("/ui/Rdikang.png");
        immuneIconImage = GfxUtil.loadImage("/ui/Rmianyi.png");
        hitIconImage = GfxUtil.loadImage("/ui/Rweimingzhong.png");
        summonIconImage = GfxUtil.loadImage("/ui/Rzhaojia.png");
        receiveIconImage = GfxUtil.loadImage("/ui/Rxishou.png");
        evadeIconImage = GfxUtil.loadImage("/ui/Rhuomian.png");
        blockIconImage = GfxUtil.loadImage("/ui/Rgedang.png");

        selectDownImage = GfxUtil.loadImage("/ui/selectDown.png");

        FacePanel.faceImage = GfxUtil.loadImage("/ui/faceImage.png");

        // Set only after every load call above has returned; nothing in this class sets it back to
        // false.
        imagesLoaded = true;

    }


    private static Image[] attackImages = new Image[2];

    /**
     * Eight slots each, all null at first; nothing in this class fills them.
     */
    public static Image[] headFrames =  new Image[8];
    public static Image[] bodyFrames =  new Image[8];
    public static Image faceFrame = null;

    public static boolean imagesLoaded = false;

    public static Image faceImages[] = new Image[2];


    // Draws a row of numbers separated by marks cut from the number image.
    public static void drawStats(int yIndic, int yStats, Graphics g) {
        // Digits go in three groups, at x 100, then 108 and 113, then 121 and 126, and the last at
        // x 136. The same region of normalNumberImage, with arguments 51, 5, 3 and 2, is drawn at
        // x 105, 118 and 131 between the groups. normalNumberImage is passed in directly, so
        // loadUiImages must have run first.
        GfxUtil.drawNumber(100, yStats, 1, g);
        GfxUtil.drawImageRegion(normalNumberImage, 105, yStats+5, 51, 5, 3, 2, g);

        GfxUtil.drawNumber(108, yStats, 0, g);
        GfxUtil.drawNumber(113, yStats, 5, g);
        GfxUtil.drawImageRegion(normalNumberImage, 118, yStats+5, 51, 5, 3, 2, g);

        GfxUtil.drawNumber(121, yStats, 0, g);
        GfxUtil.drawNumber(126, yStats, 2, g);
        GfxUtil.drawImageRegion(normalNumberImage, 131, yStats+5, 51, 5, 3, 2, g);

        GfxUtil.drawNumber(136, yStats, 0x99D551, g);

    }


    /**
     * Cached after the first successful load and shared by both draw methods, so the resource is
     * read from the JAR at most once while loads succeed.
     */
    private static Image mm3Image = null;
    public static void drawMm3Image(Graphics g, int y, int w) {
        if(mm3Image == null) {
            try {
                mm3Image = Image.createImage("/mm3.png");

            } catch (IOException e) {
                // On failure the method returns without drawing, and mm3Image stays null, so the
                // next call tries to load the image again.
                e.printStackTrace();
                return;
            }
        }

        // Centres the image on x = 88 by subtracting half its width; a 40-pixel-wide image starts
        // at x 68. It is drawn at the fixed y of 122.
        g.drawImage(mm3Image, 88 - (mm3Image.getWidth() >> 1), 122, drawAnchor);

    }


    // Draws a copy of the image mirrored and turned by 180 degrees.
    public static void drawMm3ImageFlipped(Graphics g, int y, int w) {
        if(mm3Image == null) {
            try {
                mm3Image = Image.createImage("/mm3.png");

            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        // Builds a new transformed copy on every call. A 180-degree turn of a mirrored image keeps
        // its width and height, so the centring formula below still applies.
        Image flipped = Image.createImage(mm3Image, 0, 0, mm3Image.getWidth(), mm3Image.getHeight(), Sprite.TRANS_MIRROR_ROT180);

        // Centred on x = 88 like the unflipped image, but drawn lower, at y 180.
        g.drawImage(flipped, 88 - (flipped.getWidth() >> 1), 180, drawAnchor);
    }


    public final static int[] damageColors = new int[]{0xFFC700, 0x1EFF00, 0xFF0000, 0xFFFFFF};
    /**
     * Rows are {slot type, x, y}. The first column matches equipSlotTypes in the same order, so
     * changing one array means changing the other. x alternates between 18 and 100 after the first
     * row, and y steps by 20 from 60; for example, {5, 100, 80} places type 5 in the right column
     * of the second line.
     */
    public static final int[][] equipSlotLayout = new int[][]{
            new int[]{4, 18, 60},
            new int[]{0, 18, 80},
            new int[]{5, 100, 80},
            new int[]{1, 18, 100},
            new int[]{6, 100, 100},
            new int[]{7, 18, 120},
            new int[]{2, 100, 120},
            new int[]{3, 18, 140},
            new int[]{12, 100, 140},
            new int[]{8, 18, 160},
            new int[]{10, 100, 160}

    };

    /**
     * Eleven names, the same count as the rows in equipSlotLayout.
     */
    public static final String[] bodyPartNames = new String[]{
            "\u041e\u0440\u0443\u0436\u0438\u0435",
            "\u0413\u043e\u043b\u043e\u0432\u0430",
            "\u041f\u043b\u0435\u0447\u043e",
            "\u0413\u0440\u0443\u0434\u044c",
            "\u041d\u0430\u0440\u0443\u0447\u0438",
            "\u041f\u043e\u044f\u0441",
            "\u041d\u043e\u0433\u0430",
            "\u041e\u0431\u0443\u0432\u044c",
            "\u041f\u043b\u0430\u0449",
            "\u041a\u043e\u043b\u044c\u0446\u043e",
            "\u042e\u0432\u0435\u043b\u0438\u0440\u043d\u044b\u0435 \u0438\u0437\u0434\u0435\u043b\u0438\u044f",
    };
    /**
     * Copies the first column of equipSlotLayout (4, 0, 5, 1, 6, 7, 2, 3, 12, 8, 10) for callers
     * that need only the type codes.
     */
    public static byte[] equipSlotTypes = new byte[]{4,0,5,1,6,7,2,3,12,8,10} ;


    public static final int[] holeColors = { 0xFF0000, 0xFFCC00, 0x0000FF, 0x00FF00, 0xFFA500, 0xA335EE, 0xFFFFFF , 0x05};


    /**
     * Eleven rows that cycle through three patterns, so row i equals row i mod 3; for example, row
     * 9 equals row 0, {2, 0, 2}.
     */
    public static final int[][] craftCosts = new int[][] {
            new int[] {2, 0, 2},
            new int[] {0, 2, 0},
            new int[] {1, 1, 1},
            new int[] {2, 0, 2},
            new int[] {0, 2, 0},
            new int[] {1, 1, 1},
            new int[] {2, 0, 2},
            new int[] {0, 2, 0},
            new int[] {1, 1, 1},
            new int[] {2, 0, 2},
            new int[] {0, 2, 0},

    };

    /**
     * Rows differ in length (four entries each, except two entries in the fifth row), so callers
     * must use each row's own length and not a fixed count.
     */
    public static final int[][] menuIcons = new int[][] {
            new int[] {6, 1, 4, 5},
            new int[] {11, 12, 7, 8},
            new int[] {6, 1, 2, 3},
            new int[] {7, 8, 9, 10},
            new int[] {13, 14},
            new int[] {15, 16, 7, 8},

    };

    public static final String[] holeNames = {
            "\u041a\u0440\u0430\u0441\u043d\u044b\u0439 \u043f\u0443\u0441\u0442\u0430\u044f \u0434\u044b\u0440\u0430",
            "\u0416\u0435\u043b\u0442\u0430\u044f \u043e\u0442\u0434\u0443\u0448\u0438\u043d\u0430",
            "Air Blue Hole",
            "Green Space \u041a\u043e\u043d\u0433\u043e",
            "\u041e\u0440\u0430\u043d\u0436\u0435\u0432\u044b\u0439 \u043e\u0442\u0434\u0443\u0448\u0438\u043d\u0430",
            "\u041f\u0443\u0440\u043f\u0443\u0440\u043d\u044b\u0439 \u043f\u0443\u0441\u0442\u0430\u044f \u0434\u044b\u0440\u0430",
            "\u0426\u0432\u0435\u0442\u043e\u0432\u043e\u0435 \u043f\u0440\u043e\u0441\u0442\u0440\u0430\u043d\u0441\u0442\u0432\u043e \u041a\u043e\u043d\u0433\u043e",
    };

    /**
     * Three status texts, indexed by callers.
     */
    public static String [] materialStatusTexts = new String[]{
        "Unbound \u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b",
        "\u041c\u0430\u0442\u0435\u0440\u0438\u0430\u043b \u0431\u044b\u043b \u0441\u0432\u044f\u0437\u0430\u043d",
        "\u0411\u0435\u0437\u0440\u0430\u0437\u043b\u0438\u0447\u043d\u043e"
    };

    static {
        String[] holeShortNames = {"\u0413\u043e\u043d\u043a\u043e\u043d\u0433",
                "\u0412\u043e\u043d\u0433 \u0413\u043e\u043d\u043a\u043e\u043d\u0433",
                "\u0413\u043e\u043b\u0443\u0431\u0430\u044f \u0414\u044b\u0440\u0430",
                "\u0417\u0435\u043b\u0435\u043d\u044b\u0435 Hole", "Orange Hole",
                "\u041f\u0443\u0440\u043f\u0443\u0440\u043d\u044b\u0439 \u0434\u044b\u0440\u0430",
                "\u0426\u0432\u0435\u0442 \u041a\u043e\u043d\u0433\u043e"};
    }


    /**
     * @return the client version string
     */
    public static String getVersion() {
        String ver = "";
        ver += "1." + "05" + "." + "02" + "." + 11;
        return ver;
    }

}
