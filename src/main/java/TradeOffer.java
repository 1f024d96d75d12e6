/** The money (in copper) this player offers in the current trade; form 28 sets it. */
public class TradeOffer {
    public long money;
}
