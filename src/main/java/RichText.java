import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text with colour markup, wrapped to a width in the small font. A tagged run is written
 * {@code <#|c=RRGGBB|$>text</#>}; an attribute {@code a=0} among the others marks the run as the
 * selected link, drawn on a highlight bar. Text outside tags takes the default colour.
 */
public class RichText {
    private final String text;
    /** Per character of text: its colour, and whether it belongs to the selected link. */
    private final int[] colors;
    private final boolean[] links;
    /** Per wrapped line: the offsets in text where it starts and ends. */
    private final int[] starts;
    private final int[] ends;

    public RichText(String markup, int color, short width) {
        StringBuffer plain = new StringBuffer();
        Vector styles = new Vector();
        int at = 0;
        while (at < markup.length()) {
            int open = markup.indexOf("<#|", at);
            int close = open < 0 ? -1 : markup.indexOf("|$>", open);
            int end = close < 0 ? -1 : markup.indexOf("</#>", close);
            if (end < 0) {
                append(plain, styles, markup.substring(at), color, false);
                break;
            }
            append(plain, styles, markup.substring(at, open), color, false);
            int runColor = color;
            boolean link = false;
            // Attributes between "<#|" and "|$>", separated by '|'.
            String attrs = markup.substring(open + 3, close) + "|";
            for (int a = 0; a < attrs.length();) {
                int bar = attrs.indexOf('|', a);
                String attr = attrs.substring(a, bar);
                if (attr.startsWith("c=")) {
                    runColor = Integer.parseInt(attr.substring(2), 16);
                } else if (attr.equals("a=0")) {
                    link = true;
                }
                a = bar + 1;
            }
            append(plain, styles, markup.substring(close + 3, end), runColor, link);
            at = end + 4;
        }
        this.text = plain.toString();
        this.colors = new int[this.text.length()];
        this.links = new boolean[this.text.length()];
        for (int i = 0; i < this.colors.length; i++) {
            int[] style = (int[]) styles.elementAt(i);
            this.colors[i] = style[0];
            this.links[i] = style[1] != 0;
        }
        // Each wrapped line is a piece of the text: found in order, it gives the offsets.
        String[] lines = GfxUtil.wrapText(this.text, width, GameData.smallFont);
        this.starts = new int[lines.length];
        this.ends = new int[lines.length];
        int from = 0;
        for (int i = 0; i < lines.length; i++) {
            this.starts[i] = this.text.indexOf(lines[i], from);
            this.ends[i] = this.starts[i] + lines[i].length();
            from = this.ends[i];
        }
    }

    private static void append(StringBuffer plain, Vector styles, String run, int color, boolean link) {
        int[] style = new int[]{color, link ? 1 : 0};
        plain.append(run);
        for (int i = 0; i < run.length(); i++) {
            styles.addElement(style);
        }
    }

    public int lineCount() {
        return this.starts.length;
    }

    /**
     * Lines first to last (both included, as far as the text has them), one font height apart
     * from x, y. A color other than -1 paints all the text in it.
     */
    public void paint(int x, int y, int first, int last, Graphics g, int color) {
        g.setFont(GameData.smallFont);
        for (int line = Math.max(0, first); line <= last && line < this.starts.length; line++) {
            int px = x;
            int py = y + (line - first) * GameData.fontHeight;
            // A line is drawn in pieces of one colour and link state.
            for (int i = this.starts[line]; i < this.ends[line];) {
                int j = i + 1;
                while (j < this.ends[line] && this.colors[j] == this.colors[i] && this.links[j] == this.links[i]) {
                    j++;
                }
                int w = GameData.smallFont.substringWidth(this.text, i, j - i);
                if (this.links[i]) {
                    g.setColor(0x764e00);
                    g.fillRect(px, py, w, GameData.fontHeight);
                }
                g.setColor(color == -1 ? this.colors[i] : color);
                g.drawSubstring(this.text, i, j - i, px, py, Graphics.TOP | Graphics.LEFT);
                px += w;
                i = j;
            }
        }
    }
}
