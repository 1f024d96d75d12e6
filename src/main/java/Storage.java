import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class Storage {
    /** The resource type of maps: an index into typeNames. */
    public static int mapType = 1;
    /** Folder and file extension of each resource type (see SpriteUtil.basePath): 0 tile sets, 1 maps. */
    public static String[] typeNames = {"tile", "map"};
    /** The settings store; null while closed. */
    private static RecordStore store;
    /** init found a settings record. */
    private static boolean found;
    /** The settings init read from the store are in force: not cleared or deleted since. */
    private static boolean loaded;

    /**
     * Opens the store and reads into GameData the settings an earlier run saved: the login names
     * slotNames 0 to 2, networkChoice, loginState, the build date, the sound flag
     * and the user name.
     */
    public static void init() {
        openStore();
        found = false;
        loaded = false;
        try {
            if (store.getNumRecords() > 0) {
                found = true;
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                for (int i = 0; i < 3; i++) {
                    GameData.slotNames[i] = in.readUTF();
                }
                GameData.networkChoice = in.readByte();
                GameData.loginState = in.readByte();
                GameData.buildDate = in.readUTF();
                GameData.soundEnabled = in.readBoolean();
                GameData.userName = in.readUTF();
                loaded = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the settings init reads back into the store's only record, opening it if closed. */
    public static void saveSettings() {
        try {
            if (store == null) {
                openStore();
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < 3; i++) {
                out.writeUTF(GameData.slotNames[i]);
            }
            out.writeByte(GameData.networkChoice);
            out.writeByte(GameData.loginState);
            out.writeUTF(GameData.buildDate);
            out.writeBoolean(GameData.soundEnabled);
            out.writeUTF(GameData.userName);
            byte[] data = bytes.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Whether the store held settings when init ran. */
    public static boolean hasStoredData() {
        return found;
    }

    /** Whether settings of an earlier run are in force, so the startup prompts need not ask again. */
    public static boolean hasSettings() {
        return loaded;
    }

    /** The stored settings back to their first-start values; the build date is set by the caller. */
    public static void resetDefaults() {
        for (int i = 0; i < 3; i++) {
            GameData.slotNames[i] = "";
        }
        GameData.networkChoice = 0;
        GameData.loginState = 0;
        GameData.soundEnabled = false;
        GameData.userName = "";
    }

    /** Whether the stored build date differs from buildDate. */
    public static boolean isVersionChanged(String buildDate) {
        return !buildDate.equals(GameData.buildDate);
    }

    /** Deletes every stored record and leaves an empty, open store. */
    public static void clearStoredData() {
        deleteStore();
        openStore();
    }

    /** Stops the music and closes the store before the application ends. */
    public static void shutdown() {
        GameData.music.stop();
        closeStore();
    }

    public static void openStore() {
        try {
            store = RecordStore.openRecordStore("settings", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
            store = null;
        }
    }

    /** Closes the store, since an open store can't be deleted, and deletes it. */
    public static void deleteStore() {
        closeStore();
        loaded = false;
        try {
            RecordStore.deleteRecordStore("settings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Spare objects by the kind obtain takes: 0 AnimatedTile, 1 MapObject. */
    private static java.util.Vector[] pools = {new java.util.Vector(), new java.util.Vector()};
    /** Tile sets loaded with keep, by name. */
    private static java.util.Hashtable kept = new java.util.Hashtable();

    /**
     * Loads resource name of type 0, a TileSet (see TileSet.load). With keep it stays loaded, and
     * is given to later loads of the name, until flush.
     */
    public static Object load(byte type, String name, boolean keep) throws java.io.IOException {
        TileSet set = (TileSet) kept.get(name);
        if (set == null) {
            set = new TileSet();
            set.name = name;
            set.load(SpriteUtil.basePath + typeNames[type] + "/" + name + "." + typeNames[type]);
            if (keep) {
                kept.put(name, set);
            }
        }
        return set;
    }

    /** A spare object of the kind (0 AnimatedTile, 1 MapObject), or a new one. */
    public static Object obtain(byte kind) {
        java.util.Vector pool = pools[kind];
        if (pool.isEmpty()) {
            return kind == 0 ? new AnimatedTile() : new MapObject();
        }
        Object spare = pool.lastElement();
        pool.removeElementAt(pool.size() - 1);
        return spare;
    }

    /**
     * Takes back an object that is done with: AnimatedTiles and MapObjects (already reset) wait
     * for obtain, a tile set not kept lets go of its images, anything else is left to the
     * garbage collector.
     */
    public static void recycle(Object object) {
        if (object instanceof AnimatedTile) {
            pools[0].addElement(object);
        } else if (object instanceof MapObject) {
            pools[1].addElement(object);
        } else if (object instanceof TileSet && !kept.contains(object)) {
            ((TileSet) object).reset();
        }
    }

    /** Keeps at most max spare objects of each kind. */
    public static void purge(int max) {
        for (int i = 0; i < pools.length; i++) {
            if (pools[i].size() > max) {
                pools[i].setSize(max);
            }
        }
    }

    /** Lets go of the kept tile sets. */
    public static void flush() {
        java.util.Enumeration sets = kept.elements();
        while (sets.hasMoreElements()) {
            ((TileSet) sets.nextElement()).reset();
        }
        kept.clear();
        System.gc();
    }
}
