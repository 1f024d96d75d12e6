import javax.microedition.lcdui.Graphics;

/** A one-line text box of a UiForm. The text is edited elsewhere (AccountForm) and set here. */
public class FormTextField extends FormItem {
    public String text = "";
    /** False shows the text as one '*' per character. */
    private boolean plain = true;

    public void setText(String text, boolean plain) {
        this.text = text == null ? "" : text;
        this.plain = plain;
    }

    void paint(Graphics g, boolean hasFocus, int padding) {
        g.setColor(0x121212);
        g.fillRect(this.offsetX, this.offsetY, this.width, this.height);
        g.setColor(hasFocus ? 0xffc700 : 0x7d7d7d);
        g.drawRect(this.offsetX, this.offsetY, this.width - 1, this.height - 1);
        String shown = this.text;
        if (!this.plain) {
            StringBuffer stars = new StringBuffer();
            for (int i = 0; i < this.text.length(); i++) {
                stars.append('*');
            }
            shown = stars.toString();
        }
        // A text wider than the box shows its end, where typing happens.
        int x = this.offsetX + padding;
        int room = this.width - 2 * padding;
        int w = GameData.smallFont.stringWidth(shown);
        if (w > room) {
            x -= w - room;
        }
        g.setColor(0xffffff);
        g.drawString(shown, x, textY(), Graphics.TOP | Graphics.LEFT);
    }
}
