import javax.microedition.lcdui.Graphics;

/**
 * A row of check boxes. states holds one value per option: 1 checked, -1 unchecked. Activating
 * the item toggles the current option; left and right move between options.
 */
public class ChoiceItem extends FormItem {
    public byte[] states;
    private String[] options;
    int current;

    /** images is not used: the boxes are drawn. Every option starts unchecked. */
    public void setOptions(String[] options, Object images) {
        this.options = options;
        this.states = new byte[options.length];
        for (int i = 0; i < options.length; i++) {
            this.states[i] = -1;
        }
        this.current = 0;
    }

    void toggle() {
        this.states[this.current] = (byte) -this.states[this.current];
    }

    void paint(Graphics g, boolean hasFocus, int padding) {
        if (this.options == null) {
            return;
        }
        int x = this.offsetX + padding;
        int box = GameData.fontHeight - 4;
        int y = this.offsetY + (this.height - box) / 2;
        for (int i = 0; i < this.options.length; i++) {
            g.setColor(hasFocus && i == this.current ? 0xffc700 : 0xffffff);
            g.drawRect(x, y, box - 1, box - 1);
            if (this.states[i] == 1) {
                g.drawLine(x + 2, y + box / 2, x + box / 2 - 1, y + box - 3);
                g.drawLine(x + box / 2 - 1, y + box - 3, x + box - 3, y + 2);
            }
            g.drawString(this.options[i], x + box + 4, textY(), Graphics.TOP | Graphics.LEFT);
            x += box + 12 + GameData.smallFont.stringWidth(this.options[i]);
        }
    }
}
