public class DeviceCheck {
    public static boolean isSupported() { return false; }
}
