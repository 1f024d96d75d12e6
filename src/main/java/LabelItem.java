import javax.microedition.lcdui.Graphics;

/** A line of text in a UiForm; when it has the focus it is drawn on a bar, as menu entries are. */
public class LabelItem extends FormItem {
    public String label = "";

    void paint(Graphics g, boolean hasFocus, int padding) {
        if (hasFocus) {
            g.setColor(0x764e00);
            g.fillRect(this.offsetX, this.offsetY, Math.min(this.width, GameData.smallFont.stringWidth(this.label) + 2 * padding), this.height);
        }
        g.setColor(hasFocus ? 0xf9df00 : 0xffffff);
        g.drawString(this.label, this.offsetX + padding, textY(), Graphics.TOP | Graphics.LEFT);
    }
}
