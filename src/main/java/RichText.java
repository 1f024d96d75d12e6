import javax.microedition.lcdui.Graphics;

public class RichText {
    public RichText(String p0, int p1, short p2) { }
    public void paint(int p0, int p1, int p2, int p3, Graphics p4, int p5) { }
    public int lineCount() { return 0; }
}
