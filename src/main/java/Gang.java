/**
 * The player's gang as the client knows it: the message of form 10, the name (form 13) and the
 * join code (form 14) a new gang is made with, and the invite of forms 4 (team) and 12 (gang).
 */
public class Gang {
    public String message = "";
    public String name = "";
    public String joinCode = "";
    public GameClient client;

    public Gang(GameClient client) {
        this.client = client;
    }

    /**
     * Invites the named player (112): into the team when form 4 is the pending action, otherwise
     * into this gang, which the first invite makes with name and joinCode.
     */
    public void invite(String player) {
        PacketBuffer packet = new PacketBuffer();
        packet.writeBoolean(client.pendingAction == 4);
        packet.write(name);
        packet.write(joinCode);
        packet.write(player);
        client.send(112, packet.toBytes());
    }
}
