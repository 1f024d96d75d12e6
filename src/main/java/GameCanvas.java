import java.util.Hashtable;

/**
 * The in-game canvas state that GameMap reads. GameScreen, the in-game screen, extends it.
 */
public class GameCanvas extends javax.microedition.lcdui.game.GameCanvas {
    /** The state GameMap sets when a map cannot be read. */
    public static final int LOAD_FAILED = -1;
    public int state;
    /** Party members by unit key; the minimap shows only these among other players. */
    public Hashtable partyMembers = new Hashtable();
    /** Cleared by GameMap once a target list has been built. */
    public boolean targetsDirty;
    public GameClient session;
    /** Counts painted frames; the minimap blinks with it. */
    public int frameCounter;

    protected GameCanvas(boolean suppressKeyEvents) {
        super(suppressKeyEvents);
    }
}
