/**
 * Holds the server address that GameClient.connect opens through Connector.open.
 */
public class ConnectionConfig {
    public static String url;
}
