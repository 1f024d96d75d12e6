/** State kept for the whole run (GameMIDlet.gameState): the current view and the advanced password entered (form 33). */
public class GameState {
    public GameView view;
    /** The advanced password last entered; the client sends it with the protected requests (trade money). */
    public String password = "";

    public void storePassword(String password) {
        this.password = password;
    }
}
