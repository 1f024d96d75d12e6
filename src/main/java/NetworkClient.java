public class NetworkClient {
    public NetworkClient(MainGameCanvas p0) { }
    public void start() { }
    public void stop() { }
    public void send(byte p0) { }
}
