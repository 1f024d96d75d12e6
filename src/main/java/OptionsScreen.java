import javax.microedition.lcdui.Graphics;

public class OptionsScreen extends GameCanvas {
    public static int optionFlags;
    public static String savedChatText;
    public static String savedChatTarget;
    public static int savedFormType;
    public static byte savedChannel;
    public static boolean settingsShown;
    public GameClient client;
    public AuctionMenu auctionMenu;
    public String mailRecipient;
    public String mailTitle;
    public String mailBody;
    public String signature;
    public int chatTargetId;
    public String[] moneyInput;
    public String enteredCount;
    public String advancedPassword;
    public boolean composingMail;
    public int listIndex;
    public OptionsScreen(GameMIDlet p0) { super(false); }
    /** The device identifier sent with login and registration: the platform name, or "" if none. */
    public static String getDeviceKey() {
        String platform = System.getProperty("microedition.platform");
        return platform == null ? "" : platform;
    }
    /** The rows {from, to} of a list of count rows that show perPage of them with cursor in view. */
    public static int[] pageRange(int count, int perPage, int cursor) {
        int from = Math.max(0, Math.min(cursor - perPage + 1, count - perPage));
        return new int[] {from, Math.min(count, from + perPage)};
    }
    public static void clearChatInput() { }
    public void showMessage(String p0, int p1) { }
    public void closeForm() { }
    public void openScreen(byte p0, boolean p1) { }
    public void updateMoney() { }
    public void setQuantity(String p0) { }
    public void setChatMode(int p0) { }
    public void refreshChat() { }
    /** The screen shown over the map: 0 the map itself, 10 the in-game menu. */
    public byte screen;
    /** A key while screen != 0. */
    public void menuKey(int key) { }
    /** Paints screen != 0 over the map. */
    public void paintMenu(Graphics g) { }
    /** Paints chat lines and messages over the map, every frame. */
    public void paintOverlay(Graphics g) { }
}
