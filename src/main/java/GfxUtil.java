import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GfxUtil {
    public static Hashtable bgCache;
    public static Hashtable iconCache;
    public static int scrollOffset;
    /**
     * A missing image is reported on System.out and a blank 1x1 image is returned in its place,
     * so the callers can draw and measure it.
     */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            System.out.println("missing image " + path);
            return Image.createRGBImage(new int[1], 1, 1, true);
        }
    }
    /** A count, then that many big-endian shorts. */
    public static short[] readShorts(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        short[] values = new short[in.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }
    /**
     * Text number n of data, as UTF-8. index holds the start of every text and, last, the end of
     * the data, so text n runs from index[n] to index[n + 1].
     */
    public static String readText(byte[] data, short[] index, int n) {
        try {
            return new String(data, index[n], index[n + 1] - index[n], "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
    public static String[] wrapText(String p0, int p1, Font p2) { return null; }
    public static long now() {
        return System.currentTimeMillis();
    }
    public static byte moveSelection(byte p0, byte p1, int p2) { return 0; }
    public static boolean inRange(int p0, int p1, int p2, int p3, int p4) { return false; }
    public static int distance(int p0, int p1, int p2, int p3) { return 0; }
    public static boolean hasState(byte[] p0, byte p1) { return false; }
    public static int textWidth(String p0) { return 0; }
    public static int scaleX(int p0, int p1, int p2, int p3) { return 0; }
    public static int scaleY(int p0, int p1, int p2, int p3) { return 0; }
    /** Text in color at the anchor; a shadow one pixel down and right unless shadow is -1. */
    public static void drawText(String text, int x, int y, int anchor, int shadow, int color, Graphics g) {
        if (shadow != -1) {
            g.setColor(shadow);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
    public static void drawText(String p0, int p1, int p2, boolean p3, Graphics p4) { }
    /** Text broken into lines of at most width pixels, one below the other from x, y, each drawn as drawText draws. */
    public static void drawTextBlock(String text, int x, int y, int width, int anchor, int shadow, int color, Graphics g) {
        Font font = g.getFont();
        int start = 0;
        while (start < text.length()) {
            int end = start + 1;
            while (end < text.length() && font.substringWidth(text, start, end + 1 - start) <= width) {
                end++;
            }
            // A break falls after the last space of the line, if it has one.
            int space = text.lastIndexOf(' ', end - 1);
            if (end < text.length() && space > start) {
                end = space + 1;
            }
            drawText(text.substring(start, end).trim(), x, y, anchor, shadow, color, g);
            y += font.getHeight();
            start = end;
        }
    }
    public static int drawWrappedText(Graphics p0, String p1, int p2, int p3, int p4, int p5, int p6) { return 0; }
    public static void drawParagraph(String p0, int p1, int p2, int p3, Graphics p4) { }
    public static void drawMessage(Graphics p0, String p1, byte p2) { }
    public static void drawDialog(Graphics p0, String p1, String p2, String p3) { }
    public static void drawTitle(String p0, Graphics p1) { }
    /** The soft key bar at the foot of the 176x208 screen: left label, right label; null leaves one out. */
    public static void drawSoftKeys(String left, String right, Graphics g) {
        int height = g.getFont().getHeight() + 2;
        g.setColor(0);
        g.fillRect(0, 208 - height, 176, height);
        g.setColor(0xffffff);
        if (left != null) {
            g.drawString(left, 2, 207, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right, 174, 207, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    public static void drawHint(String p0, Graphics p1) { }
    public static void drawNumber(int p0, int p1, int p2, Graphics p3) { }
    public static void drawImageRegion(Image p0, int p1, int p2, int p3, int p4, int p5, int p6, Graphics p7) { }
    public static void drawOptionBox(int p0, int p1, int p2, String p3, String[] p4, int p5, Graphics p6, boolean p7) { }
    /**
     * A small triangle with its tip at x, y, pointing up (direction 0) or down (1), moved offset
     * pixels further that way; filled with color and outlined with border.
     */
    public static void drawArrow(Graphics g, int x, int y, byte direction, int offset, int color, int border) {
        int d = direction == 0 ? 1 : -1;
        y -= d * offset;
        g.setColor(color);
        g.fillTriangle(x, y, x - 4, y + 4 * d, x + 4, y + 4 * d);
        g.setColor(border);
        g.drawLine(x, y, x - 4, y + 4 * d);
        g.drawLine(x, y, x + 4, y + 4 * d);
        g.drawLine(x - 4, y + 4 * d, x + 4, y + 4 * d);
    }
    public static void drawLoading(Graphics p0) { }
    public static void drawAnimation(int p0, Graphics p1) { }
    public static void drawFrame(int p0, int p1, int p2, int p3, int p4, Graphics p5) { }
    public static void fillBox(int x, int y, int width, int height, int color, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }
    /** Fills the box with argb, blending by its alpha byte (through an image: drawRGB may not blend). */
    public static void fillAlpha(int argb, int x, int y, int width, int height, Graphics g) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        g.drawImage(Image.createRGBImage(pixels, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
    }
    public static void fillTranslucent(int p0, int p1, int p2, int p3, int p4, Graphics p5) { }
}
