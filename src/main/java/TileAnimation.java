import javax.microedition.lcdui.Graphics;

public class TileAnimation {
    public GameMap map;
    public byte frameDelay;
    public byte loopDelay;
    public byte frameCount;
    public byte[] frames;
    public void draw(Graphics p0, int p1, int p2, boolean p3, boolean p4) { }
}
