public class AuctionMenu {
    public Object getEntry(byte p0) { return null; }
}
