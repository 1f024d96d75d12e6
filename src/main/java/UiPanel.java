import javax.microedition.lcdui.Graphics;

public class UiPanel {
    public UiPanel(Object p0, String p1, int p2, Object p3, byte p4) { }
    public void handleKey(int p0) { }
    public void paint(Graphics p0) { }
}
