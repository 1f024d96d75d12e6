import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileSet {
    public String name;
    public int startIndex;
    public int columns;
    public byte rows;
    public int tileWidth;
    public int tileHeight;
    public int width;
    public int height;
    public int loadState;
    public Image[] tiles;
    public byte[] tileTypes;
    public Image cutTile(int p0, int p1, int[] p2, int p3) { return null; }
    public void reset() { }
    public void drawTile(Graphics p0, int p1, int p2, int p3, int p4, boolean p5, boolean p6) { }
}
