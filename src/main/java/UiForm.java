import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A form drawn on the canvas, its items read from a layout resource (/data/ui/*.bin), all values
 * big-endian as DataInputStream reads them:
 * <pre>
 * byte  item count
 * per item:
 *   byte  type: 0 FormTextField, 1 ChoiceItem, 2 FormLabel, 3 LabelItem, 4 ListTable
 *   byte  id (getItem and focus find the item by it)
 *   byte  1 if the focus can rest on the item, else 0
 *   short x, y, width, height
 *   for a ListTable: byte column count, then a short width per column
 * </pre>
 * handleKey moves the focus with up and down (wrapping round, skipping items that take no focus)
 * and reports in action what the key asked for: 0 activate (select or the left soft key), 1 back
 * (the right soft key), -1 nothing.
 */
public class UiForm {
    /** Gap in pixels between an item's box and its text. */
    public int padding;
    public int action = -1;
    public FormItem focused;
    /** The focused item's id, -1 when nothing has the focus. */
    public byte focusedId = -1;
    private FormItem[] items = new FormItem[0];

    public void load(String path) {
        try {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
            this.items = new FormItem[in.readByte()];
            for (int i = 0; i < this.items.length; i++) {
                byte type = in.readByte();
                FormItem item;
                if (type == 0) {
                    item = new FormTextField();
                } else if (type == 1) {
                    item = new ChoiceItem();
                } else if (type == 2) {
                    item = new FormLabel();
                } else if (type == 3) {
                    item = new LabelItem();
                } else {
                    item = new ListTable();
                }
                item.id = in.readByte();
                item.focusable = in.readByte() == 1;
                item.offsetX = in.readShort();
                item.offsetY = in.readShort();
                item.width = in.readShort();
                item.height = in.readShort();
                if (item instanceof ListTable) {
                    short[] columns = new short[in.readByte()];
                    for (int c = 0; c < columns.length; c++) {
                        columns[c] = in.readShort();
                    }
                    ((ListTable) item).columns = columns;
                }
                this.items[i] = item;
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void handleKey(int key) {
        this.action = -1;
        if (key == -5 || key == -6) {
            this.action = 0;
            if (this.focused instanceof ChoiceItem) {
                ((ChoiceItem) this.focused).toggle();
            }
        } else if (key == -7) {
            this.action = 1;
        } else if (this.focused instanceof ListTable) {
            ((ListTable) this.focused).move(key);
        } else if (key == -1 || key == -2) {
            step(key == -1 ? -1 : 1);
        } else if (this.focused instanceof ChoiceItem && (key == -3 || key == -4)) {
            ChoiceItem choice = (ChoiceItem) this.focused;
            choice.current = (choice.current + (key == -3 ? choice.states.length - 1 : 1)) % choice.states.length;
        }
    }

    /** Moves the focus to the next (1) or previous (-1) item that takes it, wrapping round. */
    private void step(int direction) {
        int at = indexOf(this.focused);
        for (int n = 0; n < this.items.length; n++) {
            at = (at + direction + this.items.length) % this.items.length;
            if (this.items[at].focusable) {
                focus(this.items[at].id);
                return;
            }
        }
    }

    private int indexOf(FormItem item) {
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i] == item) {
                return i;
            }
        }
        return -1;
    }

    public FormItem getItem(byte id) {
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].id == id) {
                return this.items[i];
            }
        }
        return null;
    }

    /** Clears the action of the key just handled, so it is not acted on twice. */
    public void clearAction() {
        this.action = -1;
    }

    /** Drops the items; the form is not used afterwards. */
    public void dispose() {
        this.items = new FormItem[0];
        this.focused = null;
        this.focusedId = -1;
    }

    /** Each item in its box, clipped to it. */
    public void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.setFont(GameData.smallFont);
        for (int i = 0; i < this.items.length; i++) {
            FormItem item = this.items[i];
            g.clipRect(item.offsetX, item.offsetY, item.width, item.height);
            item.paint(g, item == this.focused, this.padding);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }

    public void focus(byte id) {
        this.focused = getItem(id);
        this.focusedId = this.focused == null ? -1 : id;
    }
}
