import javax.microedition.lcdui.Graphics;

public class FormLabel extends FormItem {
    public boolean highlighted;
    public void setText(String p0) { }
    public static void drawScrollBar(int p0, int p1, int p2, int p3, int p4, int p5, Graphics p6) { }
}
