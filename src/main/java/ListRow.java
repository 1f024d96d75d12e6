public class ListRow {
    public void setCells(Object p0, int[] p1, String[] p2, Object p3, Object p4, int p5, Object p6, boolean p7) { }
}
