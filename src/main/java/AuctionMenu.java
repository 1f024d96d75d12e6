/** The auction sale menu. Rows 3 and 4 are the start and buyout prices that form 15 sets. */
public class AuctionMenu {
    private final Object[] entries = {null, null, null, new PriceEntry(), new PriceEntry()};

    public Object getEntry(byte index) {
        return entries[index];
    }
}
