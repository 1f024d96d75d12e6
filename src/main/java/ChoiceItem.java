public class ChoiceItem extends FormItem {
    public byte[] states;
    public void setOptions(String[] p0, Object p1) { }
}
