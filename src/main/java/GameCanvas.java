import java.util.Hashtable;

public class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
    protected GameCanvas(boolean suppressKeyEvents) { super(suppressKeyEvents); }
    public static final int LOAD_FAILED = 0;
    public int state;
    public Hashtable partyMembers;
    public boolean targetsDirty;
    public GameClient session;
    public int frameCounter;
}
