import java.io.DataInputStream;

/** Placeholder: commands >= 100 of the game server stand-in (owned by "forms"). */
public class GameServerForms {
    static void handle(GameServer server, GameServer.Session from, int command, DataInputStream body) throws java.io.IOException { }
}
