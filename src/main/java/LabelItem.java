public class LabelItem extends FormItem {
    public String label;
}
