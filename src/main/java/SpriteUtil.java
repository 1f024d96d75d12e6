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
    /**
     * The region of image at srcX, srcY, width x height, turned by transform (a Sprite TRANS_
     * value), with its top left at x, y. A region outside the image (a blank stand-in for a
     * missing one) draws nothing.
     */
    public static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y) {
        if (srcX + width <= image.getWidth() && srcY + height <= image.getHeight()) {
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
