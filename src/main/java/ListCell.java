/** One cell of a ListTable row: its text and colour, left-aligned or centred in its column. */
public class ListCell {
    String text = "";
    int color = 0xffffff;
    boolean centered;

    /**
     * Only the first colour and the first text are used; the other arguments (icons, a background
     * colour of -1) are not.
     */
    public void setCells(Object icon, int[] colors, String[] texts, Object p3, Object p4, int background, Object p6, boolean centered) {
        this.color = colors[0];
        this.text = texts[0] == null ? "" : texts[0];
        this.centered = centered;
    }
}
