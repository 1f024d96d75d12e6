import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GfxUtil {
    public static Hashtable bgCache;
    public static Hashtable iconCache;
    public static int scrollOffset;
    public static Image loadImage(String p0) { return null; }
    public static short[] readShorts(InputStream p0) { return null; }
    public static String readText(byte[] p0, short[] p1, int p2) { return null; }
    public static String[] wrapText(String p0, int p1, Font p2) { return null; }
    public static long now() { return 0; }
    public static byte moveSelection(byte p0, byte p1, int p2) { return 0; }
    public static boolean inRange(int p0, int p1, int p2, int p3, int p4) { return false; }
    public static int distance(int p0, int p1, int p2, int p3) { return 0; }
    public static boolean hasState(byte[] p0, byte p1) { return false; }
    public static int textWidth(String p0) { return 0; }
    public static int scaleX(int p0, int p1, int p2, int p3) { return 0; }
    public static int scaleY(int p0, int p1, int p2, int p3) { return 0; }
    public static void drawText(String p0, int p1, int p2, int p3, int p4, int p5, Graphics p6) { }
    public static void drawText(String p0, int p1, int p2, boolean p3, Graphics p4) { }
    public static void drawTextBlock(String p0, int p1, int p2, int p3, int p4, int p5, int p6, Graphics p7) { }
    public static int drawWrappedText(Graphics p0, String p1, int p2, int p3, int p4, int p5, int p6) { return 0; }
    public static void drawParagraph(String p0, int p1, int p2, int p3, Graphics p4) { }
    public static void drawMessage(Graphics p0, String p1, byte p2) { }
    public static void drawDialog(Graphics p0, String p1, String p2, String p3) { }
    public static void drawTitle(String p0, Graphics p1) { }
    public static void drawSoftKeys(String p0, String p1, Graphics p2) { }
    public static void drawHint(String p0, Graphics p1) { }
    public static void drawNumber(int p0, int p1, int p2, Graphics p3) { }
    public static void drawImageRegion(Image p0, int p1, int p2, int p3, int p4, int p5, int p6, Graphics p7) { }
    public static void drawOptionBox(int p0, int p1, int p2, String p3, String[] p4, int p5, Graphics p6, boolean p7) { }
    public static void drawArrow(Graphics p0, int p1, int p2, byte p3, int p4, int p5, int p6) { }
    public static void drawLoading(Graphics p0) { }
    public static void drawAnimation(int p0, Graphics p1) { }
    public static void drawFrame(int p0, int p1, int p2, int p3, int p4, Graphics p5) { }
    public static void fillBox(int p0, int p1, int p2, int p3, int p4, Graphics p5) { }
    public static void fillAlpha(int p0, int p1, int p2, int p3, int p4, Graphics p5) { }
    public static void fillTranslucent(int p0, int p1, int p2, int p3, int p4, Graphics p5) { }
}
