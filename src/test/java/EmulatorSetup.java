import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts MicroEmulator once per JVM without a display, so tests can build lcdui objects and record stores;
 * also the stand-in servers and the reflection and waiting helpers the tests share.
 */
final class EmulatorSetup {
    private static Common common;

    private EmulatorSetup() {
    }

    static synchronized void init() {
        if (common != null) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return EmulatorSetup.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        common = new Common(context);
        List<String> params = new ArrayList<String>();
        params.add("--rms");
        params.add("memory");
        common.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        MIDletBridge.getRecordStoreManager().init(MIDletBridge.getMicroEmulator());
    }

    /** The emulator, then the login stand-in on 8080. */
    static LoginServer loginServer() throws Exception {
        init();
        return LoginServer.start(8080);
    }

    /** The emulator, then the game stand-in on 9090. */
    static GameServer gameServer() throws Exception {
        init();
        return GameServer.start(9090);
    }

    /** The private field name declared by o's own class. */
    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** One key press and release on canvas, as a user gives it; returns after the frame loop took it. */
    static void key(MainGameCanvas canvas, int code) throws Exception {
        canvas.keyPressed(code);
        waitFor(() -> (Integer) get(canvas, "lastKey") == -1000);
        canvas.keyReleased(code);
        Thread.sleep(250);
    }

    /** Polls done every 50 ms, at most 100 times; fails the test if it still does not hold. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 50);
    }

    static void waitFor(Callable<Boolean> done, long pause) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(pause);
        }
        assertTrue("timed out", done.call());
    }
}
