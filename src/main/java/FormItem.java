public class FormItem {
    public byte id;
    public short offsetX;
}
