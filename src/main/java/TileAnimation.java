import javax.microedition.lcdui.Graphics;

/**
 * A tile that cycles through frameCount frames, each shown frameDelay ticks of the map, then
 * rests loopDelay ticks on the last one. frames holds 3 bytes per frame: column and row of a tile
 * of the map's tile set, and flip bits (1 mirrors, 2 flips upside down).
 */
public class TileAnimation {
    public GameMap map;
    public byte frameDelay;
    public byte loopDelay;
    public byte frameCount;
    public byte[] frames;

    /** Draws the current frame with its top left at x, y. */
    public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY) {
        if (this.frameCount > 0) {
            int delay = Math.max(1, this.frameDelay);
            int cycle = this.frameCount * delay + Math.max(0, this.loopDelay);
            int frame = Math.min(this.map.ticks % cycle / delay, this.frameCount - 1) * 3;
            int flags = this.frames[frame + 2];
            this.map.tileSet.drawTile(g, this.frames[frame] & 255, this.frames[frame + 1] & 255, x, y,
                    flipX ^ ((flags & 1) != 0), flipY ^ ((flags & 2) != 0));
        }
    }
}
