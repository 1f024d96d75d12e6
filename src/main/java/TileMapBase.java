import javax.microedition.lcdui.Graphics;

public class TileMapBase {
    public String name;
    public int resourceType;
    public int requestId;
    public int loadState;
    public boolean ready;
    public TileSet tileSet;
    public byte[] cells;
    public int mapCols;
    public int mapRows;
    public int tileW;
    public int tileH;
    public int pixelWidth;
    public int pixelHeight;
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;
    public int cameraX;
    public int cameraY;
    public int cameraRight;
    public int cameraBottom;
    public int offsetX;
    public int offsetY;
    public int firstCol;
    public int firstRow;
    public int lastCol;
    public int lastRow;
    public int visibleCols;
    public int visibleRows;
    public boolean tilesChanged;
    public int backgroundColor;
    public byte mapFlags;
    public short trackId;
    public int ticks;
    public void setGridSize(int p0, int p1) { }
    public void setBounds(int p0, int p1, int p2, int p3) { }
    public void paint(Graphics p0) { }
}
