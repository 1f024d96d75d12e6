import javax.microedition.lcdui.Graphics;

public class UiForm {
    public int layout;
    public int action;
    public FormItem focused;
    public byte focusIndex;
    public void load(String p0) { }
    public void handleKey(int p0) { }
    public FormItem getItem(byte p0) { return null; }
    public void refresh() { }
    public void dispose() { }
    public void paint(Graphics p0) { }
    public void focus(byte p0) { }
}
