import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A sheet of tiles, columns by rows of tileWidth by tileHeight pixels. A loaded tile set (load)
 * holds its sheet image, from which GameMap cuts the tiles of its own assembled set (tiles).
 */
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
    /** The assembled set's tiles by row * columns + column; null where none was cut. */
    public Image[] tiles;
    /** Type of each tile by index (0 plain; see GameMap.paint for typed tiles), or null. */
    public byte[] tileTypes;
    public Image sheet;

    /**
     * Reads the set's file at path: the tile width and height (a byte each), then one type byte
     * per tile of the sheet in row order (none: no types). The sheet is the PNG of the same name.
     */
    public void load(String path) throws java.io.IOException {
        byte[] info = SpriteUtil.readFile(path);
        byte[] png = SpriteUtil.readFile(path.substring(0, path.lastIndexOf('.')) + ".png");
        this.sheet = Image.createImage(png, 0, png.length);
        this.tileWidth = info[0];
        this.tileHeight = info[1];
        this.width = this.sheet.getWidth();
        this.height = this.sheet.getHeight();
        this.columns = this.width / this.tileWidth;
        this.rows = (byte) (this.height / this.tileHeight);
        if (info.length > 2) {
            this.tileTypes = new byte[info.length - 2];
            System.arraycopy(info, 2, this.tileTypes, 0, this.tileTypes.length);
        }
        this.loadState = 3;
    }

    /** A copy of the sheet's tile at col, row; sources[dest] records its index in this set. */
    public Image cutTile(int col, int row, int[] sources, int dest) {
        sources[dest] = row * this.columns + col;
        return Image.createImage(this.sheet, col * this.tileWidth, row * this.tileHeight,
                this.tileWidth, this.tileHeight, Sprite.TRANS_NONE);
    }

    public void reset() {
        this.sheet = null;
        this.tiles = null;
        this.tileTypes = null;
        this.loadState = 0;
    }

    /** Draws tile col, row with its top left at x, y, mirrored as asked. */
    public void drawTile(Graphics g, int col, int row, int x, int y, boolean flipX, boolean flipY) {
        Image tile = this.tiles[row * this.columns + col];
        if (tile != null) {
            int transform = flipX ? (flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
                    : (flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
            g.drawRegion(tile, 0, 0, this.tileWidth, this.tileHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
