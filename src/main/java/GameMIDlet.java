/*
 * Boots the MIDlet. The constructor sets up storage, loads the UI images and shows the main menu
 * canvas. It then reads four UTF strings from a bundled resource into GameData. Last, it resets
 * the stored settings when none exist or when the stored version differs from the built-in one.
 * startApp keeps whatever Displayable is current on screen, and quit shuts storage down before
 * telling the platform the MIDlet is destroyed.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
    MainGameCanvas mainScreen;
    GameScreen gameScreen;
    private ScreenBase pendingScreen;
    static GameState gameState;
    static boolean loaded;

    public GameMIDlet() {
        Storage.init();
        Storage.saveSettings();
        GameData.loadUiImages();
        showMainMenu();
        gameState = new GameState();
        try {
            DataInputStream dataInputStream = new DataInputStream(getClass().getResourceAsStream("/Channels.bin"));
            // For an empty resource, available() is zero and the GameData fields keep their
            // earlier values. A missing resource ends in an exception caught below, which also
            // leaves them unchanged.
            if (dataInputStream.available() > 0) {
                GameData.serverCode = dataInputStream.readUTF();
                // The second string is read only to move the stream forward and is thrown away.
                dataInputStream.readUTF();
                GameData.wapHomeUrl = dataInputStream.readUTF();
                GameData.promoText = dataInputStream.readUTF();
            }
            dataInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No stored data yet: start from defaults and store them with the build date
        if (!Storage.hasStoredData()) {
            Storage.resetDefaults();
            GameData.buildDate = "2009-12-18-00";
            Storage.saveSettings();
            return;
        }
        // Stored data from a different build is cleared before the fresh defaults are saved, so
        // older settings are not carried over.
        if (Storage.isVersionChanged("2009-12-18-00")) {
            Storage.resetDefaults();
            GameData.buildDate = "2009-12-18-00";
            Storage.clearStoredData();
            Storage.saveSettings();
        }
    }



    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        // On resume after a pause, the screen shown before is put back.
        Displayable current = Display.getDisplay(this).getCurrent();
        if (current == null) {
            Display.getDisplay(this).setCurrent(null);
        } else {
            Display.getDisplay(this).setCurrent(current);
        }
    }

    public final void quit() {
        try {
            // The music and the store are shut down before notifyDestroyed, since nothing should
            // run after it.
            Storage.shutdown();
            destroyApp(true);
            notifyDestroyed();
        } catch (MIDletStateChangeException e) {
        }
    }
    
    public final void showMainMenu() {
        pendingScreen = null;
        mainScreen = new MainGameCanvas(this);
        Display.getDisplay(this).setCurrent(mainScreen);
    }
}
