public class ConnectionManager {
    public static int mapType;
    public static String[] typeNames;
    public static void init() { }
    public static void saveSettings() { }
    public static boolean hasStoredData() { return false; }
    public static boolean hasSettings() { return false; }
    public static void resetDefaults() { }
    public static boolean isVersionChanged(String p0) { return false; }
    public static void clearStoredData() { }
    public static void shutdown() { }
    public static void openStore() { }
    public static void closeStore() { }
    public static void deleteStore() { }
    public static Object load(byte p0, String p1, boolean p2) { return null; }
    public static Object obtain(byte p0) { return null; }
    public static void recycle(Object p0) { }
    public static void purge(int p0) { }
    public static void flush() { }
}
