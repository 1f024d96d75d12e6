import javax.microedition.lcdui.Graphics;

/**
 * A map of mapCols by mapRows tiles of tileW by tileH pixels, drawn in the view rectangle
 * (viewX, viewY, viewWidth, viewHeight) of the screen from the camera position cameraX, cameraY
 * in map pixels. A map pixel is drawn at its position minus offsetX, offsetY.
 */
public class TileMapBase {
    public String name;
    public int resourceType;
    public int requestId;
    /** 0 not loaded, 2 failed, 3 loaded. */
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
    /** The visible tiles: columns firstCol to lastCol - 1, rows firstRow to lastRow - 1. */
    public int firstCol;
    public int firstRow;
    public int lastCol;
    public int lastRow;
    public int visibleCols;
    public int visibleRows;
    public boolean tilesChanged;
    /** Fills the map behind the tiles; -1 none. */
    public int backgroundColor;
    public byte mapFlags;
    public short trackId;
    public int ticks;

    public void setGridSize(int width, int height) {
        this.tileW = width;
        this.tileH = height;
    }

    /** Sets the view; visibleCols and visibleRows then cover it at any camera position. */
    public void setBounds(int x, int y, int width, int height) {
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
        this.visibleCols = width / this.tileW + 2;
        this.visibleRows = height / this.tileH + 2;
    }

    /** Clears the view to black while no map is ready. */
    public void paint(Graphics g) {
        if (!this.ready) {
            g.setColor(0);
            g.fillRect(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
        }
    }
}
