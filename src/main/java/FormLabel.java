import javax.microedition.lcdui.Graphics;

/** A caption in a UiForm, in gold when highlighted and white otherwise. */
public class FormLabel extends FormItem {
    public boolean highlighted;
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    void paint(Graphics g, boolean hasFocus, int padding) {
        g.setColor(this.highlighted ? 0xffc700 : 0xffffff);
        g.drawString(this.text, this.offsetX + padding, textY(), Graphics.TOP | Graphics.LEFT);
    }

    /**
     * A vertical scroll bar with its right edge at right, for perPage of total entries with
     * selected chosen: the track runs from top to bottom, with an arrow above and below it.
     * Nothing is drawn when every entry fits.
     */
    public static void drawScrollBar(int total, int perPage, int selected, int right, int top, int bottom, Graphics g) {
        if (total <= perPage) {
            return;
        }
        int x = right - 5;
        g.setColor(0x555555);
        g.fillRect(x, top, 3, bottom - top);
        int thumb = Math.max(4, (bottom - top) * perPage / total);
        g.setColor(0xffc700);
        g.fillRect(x, top + (bottom - top - thumb) * selected / (total - 1), 3, thumb);
        g.fillTriangle(x + 1, top - 7, x - 2, top - 2, x + 4, top - 2);
        g.fillTriangle(x + 1, bottom + 7, x - 2, bottom + 2, x + 4, bottom + 2);
    }
}
