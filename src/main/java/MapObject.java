import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A fixed object of the map, drawn as one tile of the map's tile set standing on posX, posY.
 * It sits in update list 0 and joins its draw layer while it is in view.
 */
public class MapObject extends SceneObject {
    private int tile;

    /**
     * Reads x and y (shorts, map pixels of its foot), the draw layer (a byte, 0 to 2) and the
     * tile (a byte: column in the low nibble, row in the high one).
     */
    public void read(InputStream in) throws java.io.IOException {
        this.posX = SpriteUtil.readShort(in);
        this.posY = SpriteUtil.readShort(in);
        this.layer = (byte) in.read();
        this.tile = in.read();
        if (this.layer < 0 || this.layer > 2 || this.tile < 0 || this.tile >> 4 >= this.map.tileSet.rows) {
            throw new IllegalArgumentException();
        }
        this.tileX = this.posX / this.map.tileW;
        this.tileY = this.posY / this.map.tileH;
        this.visible = true;
    }

    public void update() {
        if (this.inView() != this.linked) {
            if (this.linked) {
                this.map.unlink(this);
            } else {
                this.map.link(this, true);
            }
        }
    }

    public void draw(Graphics g) {
        this.map.tileSet.drawTile(g, this.tile & 15, this.tile >> 4, this.posX - this.map.offsetX - this.map.tileW / 2,
                this.posY - this.map.offsetY - this.map.tileH, false, false);
    }
}
