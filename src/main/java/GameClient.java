import java.util.Vector;

public class GameClient {
    public String defaultChatText;
    public String defaultAccount;
    public String defaultPassword;
    public String defaultNickname;
    public Vector teamMembers;
    public String[] searchFilter;
    public byte[] searchIndexes;
    public boolean searchAvailableOnly;
    public String[] auctionInput;
    public Gang gang;
    public PlayerCharacter player;
    public int pendingAction;
    public TradeOffer tradeOffer;
    public void sendChat(byte p0, String p1, String p2, int p3) { }
    public void updateSignature(byte p0, String p1, byte p2) { }
    public void sendMail(String p0, String p1, String p2) { }
    public void searchItems() { }
    public void register(String[] p0) { }
    public void send(int p0, byte[] p1) { }
    public void addToBlacklist(String p0) { }
    public void addToComplaints(boolean p0, String p1) { }
    public void addFriend(boolean p0, String p1) { }
    public void reportPlayer(byte p0, int p1, String p2) { }
    public void sendTradeMoney(byte p0, byte p1, long p2, boolean p3) { }
    public void setAdvancedPassword(String p0, String p1, String p2) { }
    public void requestFriendList(byte p0, byte p1) { }
    public int tickCount;
    public int statusBits;
    /** An incoming command >= 100. */
    public void handleForm(int command, PacketBuffer in) { }
}
