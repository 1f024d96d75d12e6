public class ListForm extends FormItem {
    public int selected;
    public void setHeaders(String[] p0, int p1, int p2) { }
    public int columnCount() { return 0; }
    public void addRow(ListRow[] p0) { }
}
