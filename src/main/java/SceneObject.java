import javax.microedition.lcdui.Graphics;

public class SceneObject {
    public SceneObject nextObject;
    public SceneObject prevObject;
    public SceneObject nextDrawn;
    public SceneObject prevDrawn;
    public byte listIndex;
    public byte layer;
    public byte type;
    public byte mode;
    public boolean linked;
    public boolean visible;
    public int posX;
    public int posY;
    public int tileX;
    public int tileY;
    public GameMap map;
    public void reset() { }
    public void update() { }
    public void draw(Graphics p0) { }
    public void drawShadow(Graphics p0) { }
    public void drawOverlay(Graphics p0) { }
}
