import javax.microedition.lcdui.Graphics;

/**
 * An effect over the map for a number of frames (GameMap.setOverlay): it shakes the view by
 * shake pixels and, with a color other than -1, covers the screen in that colour.
 */
public class ScreenOverlay {
    public int shakeX;
    public int shakeY;
    private int frames;
    private final int shake;
    private final int color;

    public ScreenOverlay(int frames, int shake, int color) {
        this.frames = frames;
        this.shake = shake;
        this.color = color;
    }

    /** Moves on one frame; false once the frames are over. */
    public boolean update() {
        this.shakeX = (this.frames & 1) == 0 ? this.shake : -this.shake;
        this.shakeY = (this.frames & 2) == 0 ? this.shake : -this.shake;
        return --this.frames > 0;
    }

    /** Covers the clip from x, y in the colour and says so; without a colour draws nothing. */
    public boolean paint(Graphics g, int x, int y) {
        if (this.color == -1) {
            return false;
        }
        g.setColor(this.color);
        g.fillRect(x, y, g.getClipWidth(), g.getClipHeight());
        return true;
    }
}
