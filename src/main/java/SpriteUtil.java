import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteUtil {
    public static String basePath;
    public static int scale;
    public static byte[] readFile(String p0) { return null; }
    public static short readShort(InputStream p0) { return 0; }
    public static int readInt(InputStream p0) { return 0; }
    public static int readColor(InputStream p0) { return 0; }
    public static String readString(InputStream p0) { return null; }
    public static void drawRegion(Graphics p0, Image p1, int p2, int p3, int p4, int p5, int p6, int p7, int p8) { }
}
