public class PriceEntry {
    public int value;
}
