public class TradeOffer {
    public long money;
}
