import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A framed text panel over most of the screen (the exit screen's notice). The text is wrapped to
 * the panel, and up and down scroll it by a line.
 */
public class UiPanel {
    private static final int X = 8;
    private static final int Y = 30;
    private static final int WIDTH = 160;
    private static final int HEIGHT = 150;
    private final String[] lines;
    private final int color;
    /** Line pitch: the font height plus the gap given. */
    private final int pitch;
    private final int visible;
    private int top;

    /** The first and fourth arguments (a title image and an icon) are not used. */
    public UiPanel(Object titleImage, String text, int color, Object icon, byte gap) {
        this.lines = GfxUtil.wrapText(text, WIDTH - 12, GameData.smallFont);
        this.color = color;
        this.pitch = GameData.fontHeight + gap;
        this.visible = (HEIGHT - 10) / this.pitch;
    }

    public void handleKey(int key) {
        if ((key == -1 || key == Canvas.KEY_NUM2) && this.top > 0) {
            this.top--;
        } else if ((key == -2 || key == Canvas.KEY_NUM8) && this.top + this.visible < this.lines.length) {
            this.top++;
        }
    }

    public void paint(Graphics g) {
        GfxUtil.drawFrame(X, Y, WIDTH, HEIGHT, 0x121212, g);
        g.setFont(GameData.smallFont);
        g.setColor(this.color);
        for (int i = this.top; i < this.lines.length && i < this.top + this.visible; i++) {
            g.drawString(this.lines[i], X + 6, Y + 5 + (i - this.top) * this.pitch, Graphics.TOP | Graphics.LEFT);
        }
        FormLabel.drawScrollBar(this.lines.length, this.visible, this.top * (this.lines.length - 1) / Math.max(1, this.lines.length - this.visible), X + WIDTH - 1, Y + 12, Y + HEIGHT - 12, g);
    }
}
