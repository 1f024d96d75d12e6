import javax.microedition.lcdui.Graphics;

/**
 * One item of a UiForm: its id and its box (offsetX, offsetY, width, height) from the layout
 * file, and whether the focus can rest on it.
 */
public class FormItem {
    public byte id;
    public short offsetX;
    public short offsetY;
    public short width;
    public short height;
    public boolean focusable;

    /** Paints the item in its box. padding is the gap between the box and its text. */
    void paint(Graphics g, boolean hasFocus, int padding) {
    }

    /** Text y that centres one line of the small font in the box. */
    final int textY() {
        return this.offsetY + (this.height - GameData.fontHeight) / 2;
    }
}
