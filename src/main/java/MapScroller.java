import javax.microedition.lcdui.Graphics;

/**
 * Draws the map's three lower tile layers for the camera position through GameMap.drawTiles,
 * every frame, so that animated tiles move.
 */
public class MapScroller {
    private final GameMap map;
    /** Map pixels of the first visible tile's top left. */
    private int srcX;
    private int srcY;

    public MapScroller(GameMap map) {
        this.map = map;
    }

    public void start(int x, int y) {
        this.scroll(x, y);
    }

    public void scroll(int x, int y) {
        this.srcX = x - x % this.map.tileW;
        this.srcY = y - y % this.map.tileH;
    }

    public void paint(Graphics g) {
        this.map.drawTiles(g, this.srcX - this.map.offsetX, this.srcY - this.map.offsetY, this.srcX, this.srcY,
                this.map.visibleCols * this.map.tileW, this.map.visibleRows * this.map.tileH);
    }
}
