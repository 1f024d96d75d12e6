public class GameData2 {
    public GameView view;
    public void storePassword(String p0) { }
}
