public class Gang {
    public String message;
    public String name;
    public String joinCode;
    public GameClient client;
    public void invite(String p0) { }
}
