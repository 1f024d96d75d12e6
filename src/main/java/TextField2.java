public class TextField2 extends FormItem {
    public String text;
    public void setText(String p0, boolean p1) { }
}
