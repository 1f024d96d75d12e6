public class DeviceCheck {
    /** Whether the device offers MIDP 2.0, whose game canvas the program draws on. */
    public static boolean isSupported() {
        try {
            Class.forName("javax.microedition.lcdui.game.GameCanvas");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
