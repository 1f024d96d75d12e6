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
    /**
     * text broken into lines no wider than width in font: at a newline, else after the last space
     * that fits (the space is dropped), else between characters. A line holds one character at
     * least.
     */
    public static String[] wrapText(String text, int width, Font font) {
        java.util.Vector lines = new java.util.Vector();
        int length = text == null ? 0 : text.length();
        int start = 0;
        while (start < length) {
            int end = start;
            int w = 0;
            int space = -1;
            while (end < length && text.charAt(end) != '\n') {
                int cw = font.charWidth(text.charAt(end));
                if (w + cw > width && end > start) {
                    break;
                }
                if (text.charAt(end) == ' ') {
                    space = end;
                }
                w += cw;
                end++;
            }
            int next = end;
            if (end < length && (text.charAt(end) == '\n' || text.charAt(end) == ' ')) {
                next = end + 1;
            } else if (end < length && space > start) {
                end = space;
                next = space + 1;
            }
            lines.addElement(text.substring(start, end));
            start = next;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
    public static long now() {
        return System.currentTimeMillis();
    }
    /** Up or left selects the previous of the choices 0 to last, down or right the next, wrapping round. */
    public static byte moveSelection(byte selected, byte last, int key) {
        if (key == -1 || key == -3) {
            return selected == 0 ? last : (byte) (selected - 1);
        }
        if (key == -2 || key == -4) {
            return selected == last ? 0 : (byte) (selected + 1);
        }
        return selected;
    }
    /** True when x2, y2 lies within range pixels of x1, y1. */
    public static boolean inRange(int x1, int y1, int x2, int y2, int range) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return dx * dx + dy * dy <= range * range;
    }
    /** The distance in whole pixels. */
    public static int distance(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }
    /** True when states holds state. */
    public static boolean hasState(byte[] states, byte state) {
        for (int i = 0; i < states.length; i++) {
            if (states[i] == state) {
                return true;
            }
        }
        return false;
    }
    /** Width of text in the small font. */
    public static int textWidth(String text) {
        return GameData.smallFont.stringWidth(text);
    }
    /**
     * The minimap x of a tile column: the window's columns viewLeft to viewRight take 2 px each,
     * the other columns of the area that starts at areaLeft 1 px each.
     */
    public static int scaleX(int col, int viewLeft, int viewRight, int areaLeft) {
        if (col < viewLeft) {
            return col - areaLeft;
        }
        return viewLeft - areaLeft + (Math.min(col, viewRight) - viewLeft << 1) + Math.max(0, col - viewRight);
    }
    /** The minimap y of a tile row, as scaleX. */
    public static int scaleY(int row, int viewTop, int viewBottom, int areaTop) {
        return scaleX(row, viewTop, viewBottom, areaTop);
    }
    /** Text in color at the anchor; a shadow one pixel down and right unless shadow is -1. */
    public static void drawText(String text, int x, int y, int anchor, int shadow, int color, Graphics g) {
        if (shadow != -1) {
            g.setColor(shadow);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }
    /** text with its top left at x, y in the small font: outlined white on black, or in the current colour. */
    public static void drawText(String text, int x, int y, boolean outlined, Graphics g) {
        g.setFont(GameData.smallFont);
        if (outlined) {
            g.setColor(0);
            g.drawString(text, x - 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x + 1, y, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x, y - 1, Graphics.TOP | Graphics.LEFT);
            g.drawString(text, x, y + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xffffff);
        }
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
    /** Text broken into lines of at most width pixels, one below the other from x, y, each drawn as drawText draws. */
    public static void drawTextBlock(String text, int x, int y, int width, int anchor, int shadow, int color, Graphics g) {
        String[] lines = wrapText(text, width, g.getFont());
        for (int i = 0; i < lines.length; i++) {
            drawText(lines[i], x, y + i * g.getFont().getHeight(), anchor, shadow, color, g);
        }
    }
    /**
     * text wrapped to the width between x and the same margin on the right, in color: count lines
     * from line first, one font height apart from y. Returns the number of wrapped lines.
     */
    public static int drawWrappedText(Graphics g, String text, int x, int y, int color, int first, int count) {
        String[] lines = wrapText(text, 176 - 2 * x, GameData.smallFont);
        g.setFont(GameData.smallFont);
        g.setColor(color);
        for (int i = first; i < lines.length && i < first + count; i++) {
            g.drawString(lines[i], x, y + (i - first) * GameData.fontHeight, Graphics.TOP | Graphics.LEFT);
        }
        return lines.length;
    }
    /** All of text, wrapped as drawWrappedText wraps it, from x, y in color. */
    public static void drawParagraph(String text, int x, int y, int color, Graphics g) {
        drawWrappedText(g, text, x, y, color, 0, 1000);
    }
    /**
     * A message: style 0 a notice box with "OK", style 1 a question box with "OK" and "Назад",
     * style 3 a whole page of text with both soft keys.
     */
    public static void drawMessage(Graphics g, String text, byte style) {
        if (style == 0) {
            drawDialog(g, text, "OK", null);
        } else if (style == 1) {
            drawDialog(g, text, "OK", "Назад");
        } else {
            fillBox(0, 0, 176, 208, 0, g);
            drawFrame(8, 10, 160, 176, 0x121212, g);
            drawParagraph(text, 16, 18, 0xffffff, g);
            drawSoftKeys("OK", "Назад", g);
        }
    }
    /**
     * A framed box in the middle of the screen with text wrapped in it and, at its foot, the left
     * and right key labels (null leaves one out).
     */
    public static void drawDialog(Graphics g, String text, String left, String right) {
        String[] lines = wrapText(text, 144, GameData.smallFont);
        int rows = Math.min(lines.length, 13);
        int height = rows * GameData.fontHeight + 12 + (left != null || right != null ? GameData.fontHeight + 2 : 0);
        int y = (208 - height) / 2;
        drawFrame(10, y, 156, height, 0x121212, g);
        g.setFont(GameData.smallFont);
        g.setColor(0xffffff);
        for (int i = 0; i < rows; i++) {
            g.drawString(lines[i], 16, y + 6 + i * GameData.fontHeight, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xffc700);
        if (left != null) {
            g.drawString(left, 16, y + height - 4, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right, 160, y + height - 4, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    /**
     * Starts a titled page: the screen is cleared and the title is centred in the band at the top.
     * A title wider than the band runs through it, moved on by scrollOffset, which counts the
     * frames it has been shown (setScreen sets it back to 0).
     */
    public static void drawTitle(String title, Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0x770d0f);
        g.fillRect(0, 0, 176, 24);
        g.setColor(0xffc700);
        g.drawLine(0, 24, 175, 24);
        g.setFont(GameData.smallFont);
        int width = GameData.smallFont.stringWidth(title);
        if (width <= 168) {
            g.drawString(title, 88, 6, Graphics.TOP | Graphics.HCENTER);
            return;
        }
        int x = 4 - (scrollOffset++ * 2) % (width + 40);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(0, 0, 176, 24);
        g.drawString(title, x, 6, Graphics.TOP | Graphics.LEFT);
        g.drawString(title, x + width + 40, 6, Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipW, clipH);
    }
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
    /** A hint at the right just above the soft key bar. */
    public static void drawHint(String text, Graphics g) {
        g.setFont(GameData.smallFont);
        g.setColor(0xffc700);
        g.drawString(text, 174, 193, Graphics.BOTTOM | Graphics.RIGHT);
    }
    /**
     * value in gold, its digits 5 px apart from x, y (the pitch of the digit cells of
     * /ui/normalNum.png, which is a blank placeholder, so the digits are drawn in the font).
     */
    public static void drawNumber(int x, int y, int value, Graphics g) {
        String digits = String.valueOf(value);
        g.setFont(GameData.smallFont);
        g.setColor(0xffc700);
        for (int i = 0; i < digits.length(); i++) {
            g.drawChar(digits.charAt(i), x + 5 * i, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    /** The width x height part of image at srcX, srcY, drawn with its top left at x, y. */
    public static void drawImageRegion(Image image, int x, int y, int srcX, int srcY, int width, int height, Graphics g) {
        if (image != null) {
            g.drawRegion(image, srcX, srcY, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    /**
     * A choice: text in a box (framed when framed is true) under the title, and below it the
     * options in a row from x at y, cellWidth apart, the selected one on a bar.
     */
    public static void drawOptionBox(int x, int y, int cellWidth, String text, String[] options, int selected, Graphics g, boolean framed) {
        if (framed) {
            drawFrame(10, 30, 156, y - 36, 0x121212, g);
        }
        drawParagraph(text, 16, 36, 0xffffff, g);
        for (int i = 0; i < options.length; i++) {
            if (i == selected) {
                g.setColor(0x764e00);
                g.fillRect(x + i * cellWidth - 1, y - 1, cellWidth, GameData.fontHeight + 2);
            }
            g.setColor(i == selected ? 0xf9df00 : 0xffffff);
            g.drawString(options[i].trim(), x + i * cellWidth, y, Graphics.TOP | Graphics.LEFT);
        }
    }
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
    /** The waiting screen: the turning dots of drawAnimation over a caption. */
    public static void drawLoading(Graphics g) {
        fillBox(0, 0, 176, 208, 0, g);
        drawAnimation((int) (now() / 100), g);
        g.setColor(0xffffff);
        g.drawString("Соединение...", 88, 124, Graphics.TOP | Graphics.HCENTER);
    }
    /** Eight dots in a ring at the screen centre; the one at tick (mod 8) is lit. */
    public static void drawAnimation(int tick, Graphics g) {
        int[] dx = {0, 8, 11, 8, 0, -8, -11, -8};
        int[] dy = {-11, -8, 0, 8, 11, 8, 0, -8};
        for (int i = 0; i < 8; i++) {
            g.setColor(i == (tick & 7) ? 0xffc700 : 0x555555);
            g.fillArc(88 + dx[i] - 2, 104 + dy[i] - 2, 5, 5, 0, 360);
        }
    }
    /** A box filled with color inside a two-line border. */
    public static void drawFrame(int x, int y, int width, int height, int color, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
        g.setColor(0xd2bf7a);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(0x764e00);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }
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
    /** The box in color at half opacity over what is drawn already. */
    public static void fillTranslucent(int x, int y, int width, int height, int color, Graphics g) {
        fillAlpha(0x80000000 | (color & 0xffffff), x, y, width, height, g);
    }
}
