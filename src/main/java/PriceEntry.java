/** A price row of the auction menu, in copper (gold * 10000 + silver * 100 + copper). */
public class PriceEntry {
    public int value;
}
