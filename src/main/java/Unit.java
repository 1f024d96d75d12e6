public class Unit extends SceneObject {
    public static final byte MODE_VISIBLE = 0;
    public int id;
    public String key;
    public byte attitude;
    public byte lifeState;
    public byte relation;
    public boolean[] conditions;
    public Unit nextTarget;
    public boolean pendingVisible;
    public int moveX;
    public int moveY;
    public int destX;
    public int destY;
    public boolean isExpired() { return false; }
}
