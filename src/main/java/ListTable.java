import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A table in a UiForm: a header row and rows of cells in the columns the layout file gives. Up
 * and down move the selected row; the rows scroll to keep it in view.
 */
public class ListTable extends FormItem {
    public int selected;
    /** Column widths, from the layout file. */
    short[] columns = new short[0];
    private String[] headers;
    private int headerColor;
    private int headerTextColor;
    private final Vector rows = new Vector();

    public void setHeaders(String[] headers, int color, int textColor) {
        this.headers = headers;
        this.headerColor = color;
        this.headerTextColor = textColor;
    }

    public int columnCount() {
        return this.columns.length;
    }

    public void addRow(ListCell[] cells) {
        this.rows.addElement(cells);
    }

    /** Up and down move the selection by one row, stopping at the first and last. */
    void move(int key) {
        if (key == -1 && this.selected > 0) {
            this.selected--;
        } else if (key == -2 && this.selected < this.rows.size() - 1) {
            this.selected++;
        }
    }

    void paint(Graphics g, boolean hasFocus, int padding) {
        int rowHeight = GameData.fontHeight + 4;
        int visible = this.height / rowHeight - 1;
        if (this.headers != null) {
            g.setColor(this.headerColor);
            g.fillRect(this.offsetX, this.offsetY, this.width, rowHeight);
            paintRow(g, this.offsetY, rowHeight, this.headers, null, this.headerTextColor, padding);
        }
        int first = Math.max(0, this.selected - visible + 1);
        for (int i = first; i < this.rows.size() && i < first + visible; i++) {
            int y = this.offsetY + (i - first + 1) * rowHeight;
            if (i == this.selected) {
                g.setColor(0x764e00);
                g.fillRect(this.offsetX, y, this.width, rowHeight);
            }
            paintRow(g, y, rowHeight, null, (ListCell[]) this.rows.elementAt(i), 0, padding);
        }
        FormLabel.drawScrollBar(this.rows.size(), visible, this.selected, this.offsetX + this.width, this.offsetY + rowHeight + 8, this.offsetY + this.height - 8, g);
    }

    /** One row: the header texts in color, or the cells in their own colours. */
    private void paintRow(Graphics g, int y, int rowHeight, String[] texts, ListCell[] cells, int color, int padding) {
        int x = this.offsetX;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        for (int c = 0; c < this.columns.length; c++) {
            String text = "";
            boolean centered = true;
            if (cells != null) {
                text = cells[c].text;
                centered = cells[c].centered;
                color = cells[c].color;
            } else if (c < texts.length) {
                text = texts[c];
            }
            g.setColor(color);
            // Each cell is cut to its column; a text wider than it starts at its left.
            g.clipRect(x, y, this.columns[c], rowHeight);
            if (centered && GameData.smallFont.stringWidth(text) < this.columns[c]) {
                g.drawString(text, x + this.columns[c] / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(text, x + padding, y + 2, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(clipX, clipY, clipW, clipH);
            x += this.columns[c];
        }
    }
}
