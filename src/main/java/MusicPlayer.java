import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The background music player behind GameData.music: plays one MIDI resource at a time,
 * as often as the loop count given (-1 without end), and only while GameData.soundEnabled is on.
 */
public class MusicPlayer {
    private final int loopCount;
    private Player player;

    public MusicPlayer(int loopCount) {
        this.loopCount = loopCount;
    }

    /** Starts the MIDI resource at path; music that is already playing goes on. */
    public void play(String path) {
        if (!GameData.soundEnabled || (this.player != null && this.player.getState() == Player.STARTED)) {
            return;
        }
        this.stop();
        try {
            InputStream stream = this.getClass().getResourceAsStream(path);
            this.player = Manager.createPlayer(stream, "audio/midi");
            this.player.setLoopCount(this.loopCount);
            this.player.start();
        } catch (Exception e) {
            System.out.println("music " + path + " not played: " + e);
        }
    }

    /** Stops the music and releases the player. */
    public void stop() {
        if (this.player != null) {
            this.player.close();
            this.player = null;
        }
    }
}
