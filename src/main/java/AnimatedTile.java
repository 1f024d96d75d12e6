import javax.microedition.lcdui.Graphics;

/**
 * A typed layer-2 tile of the map in view, drawn in draw layer kind (tile type - 1), so that units
 * can pass behind it. While it exists, attribute bit 2 of its cell is set, so GameMap.paint does
 * not spawn it twice; it is removed once it scrolls out of view.
 */
public class AnimatedTile extends SceneObject {
    private int tileCol;
    private int tileRow;
    private boolean flipX;
    private boolean flipY;
    private int attrIndex;
    private TileAnimation animation;

    public void setup(int col, int row, int tileCol, int tileRow, boolean flipX, boolean flipY, int attrIndex, int kind,
            TileAnimation animation) {
        this.tileX = col;
        this.tileY = row;
        // the bottom row of the tile decides its place among the units
        this.posX = col * this.map.tileW;
        this.posY = (row + 1) * this.map.tileH - 1;
        this.tileCol = tileCol;
        this.tileRow = tileRow;
        this.flipX = flipX;
        this.flipY = flipY;
        this.attrIndex = attrIndex;
        this.layer = (byte) kind;
        this.animation = animation;
        this.visible = true;
        this.map.cells[attrIndex] |= 2;
    }

    public void update() {
        if (!this.inView()) {
            this.map.removeFromList(this);
        }
    }

    public void reset() {
        this.map.cells[this.attrIndex] &= ~2;
        this.animation = null;
        super.reset();
    }

    public void draw(Graphics g) {
        int x = this.tileX * this.map.tileW - this.map.offsetX;
        int y = this.tileY * this.map.tileH - this.map.offsetY;
        if (this.animation != null) {
            this.animation.draw(g, x, y, this.flipX, this.flipY);
        } else {
            this.map.tileSet.drawTile(g, this.tileCol, this.tileRow, x, y, this.flipX, this.flipY);
        }
    }
}
