package unnamed;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real com.MainMidlet inside MicroEmulator (headless) and reaches the game's state through
 * the MIDlet's class loader, which holds the game's classes.
 */
public class GameHarness {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7;

    public MIDlet midlet;
    public ClassLoader loader;
    public Object canvas;
    private RecordStoreManager records;

    /** Starts the MIDlet with empty records and waits for its canvas. */
    public static GameHarness start() throws Exception {
        return start(null);
    }

    /**
     * Starts the MIDlet again on the records that the earlier run saved, as a phone keeps them
     * between runs. The game reads them when screen 2 opens.
     */
    public static GameHarness restart(GameHarness earlier) throws Exception {
        earlier.stop();
        return start(earlier.records);
    }

    private static GameHarness start(RecordStoreManager records) throws Exception {
        GameHarness h = new GameHarness();
        // A restart can leave the earlier MIDlet current for a while. The wait below needs a
        // different MIDlet with a displayable set.
        MIDlet before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"com.MainMidlet"});
        long end = System.currentTimeMillis() + 20000;
        while (MIDletBridge.getCurrentMIDlet() == before || Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
        h.midlet = MIDletBridge.getCurrentMIDlet();
        h.loader = h.midlet.getClass().getClassLoader();
        h.canvas = Display.getDisplay(h.midlet).getCurrent();
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        // Swapped in after the canvas appears. The game reads records only when screen 2 opens,
        // which is later.
        if (records != null) {
            emulator.setRecordStoreManager(records);
        }
        // Kept so restart can hand the same records to the next run.
        h.records = emulator.getRecordStoreManager();
        return h;
    }

    /**
     * The start flow: answers the sound prompt with no sound, lets the intro run to its end (or
     * skips it when it was seen before) and waits for the main menu.
     */
    public void toMainMenu() throws Exception {
        waitForScreen(1, 20000);
        // Two frames let screen 1 run before the key. SOFT_RIGHT answers the sound prompt with no
        // sound.
        frames(2);
        press(SOFT_RIGHT);
        waitForScreen(2, 10000);
        long end = System.currentTimeMillis() + 60000;
        // Each FIRE moves the intro on or skips it. One press takes three frames.
        while (screen() != 10) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the main menu never opened");
            }
            press(FIRE);
        }
    }

    /** Ends the game loop, as screen 200 does, and waits for the MIDlet to end. */
    public void stop() throws Exception {
        set("GameCanvas.busy", Boolean.FALSE);
        long end = System.currentTimeMillis() + 10000;
        // Gives up after 10 seconds without failing if the MIDlet is still current.
        while (MIDletBridge.getCurrentMIDlet() == midlet && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    public Class cls(String name) throws Exception {
        // A name without a dot gets the unnamed package. Loading through the MIDlet's loader
        // reaches the classes the running game uses.
        return Class.forName(name.indexOf('.') < 0 ? "unnamed." + name : name, true, loader);
    }

    private Field field(String path) throws Exception {
        int dot = path.lastIndexOf('.');
        // getField finds only public fields, so only public static fields can be read or set this
        // way.
        Field f = cls(path.substring(0, dot)).getField(path.substring(dot + 1));
        f.setAccessible(true);
        return f;
    }

    /** A static field such as "GameCanvas.frame" or "SaveData.shieldCount". */
    public Object get(String path) throws Exception {
        return field(path).get(null);
    }

    public int getInt(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    public boolean getBool(String path) throws Exception {
        return ((Boolean) get(path)).booleanValue();
    }

    public Object element(String path, int index) throws Exception {
        return Array.get(get(path), index);
    }

    public void set(String path, Object value) throws Exception {
        field(path).set(null, value);
    }

    public void setElement(String path, int index, Object value) throws Exception {
        Array.set(get(path), index, value);
    }

    /** Calls a static method of a game class, e.g. call("SaveData", "savePlayer"). */
    public Object call(String className, String method, Class[] types, Object[] args) throws Exception {
        Method m = cls(className).getMethod(method, types);
        return m.invoke(null, args);
    }

    public Object call(String className, String method) throws Exception {
        return call(className, method, new Class[0], new Object[0]);
    }

    /** The screen on top of the game's screen stack. */
    public int screen() throws Exception {
        // buttonStates holds the stack and levelIndex the index of its top.
        return ((int[]) get("GameCanvas.buttonStates"))[getInt("GameCanvas.levelIndex")];
    }

    /**
     * Waits until the game loop has run n more frames. It returns 30 ms into the last one, after
     * its update and paint, so keys and fields that the test sets next land between two frames.
     */
    public void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            // A change of lastFrameTime marks a new frame.
            long t = ((Long) get("GameCanvas.lastFrameTime")).longValue();
            long end = System.currentTimeMillis() + 10000;
            while (((Long) get("GameCanvas.lastFrameTime")).longValue() == t) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the game loop stopped");
                }
                Thread.sleep(2);
            }
        }
        Thread.sleep(30);
    }

    /** Presses and releases a key as the phone does, holding it for two frames. */
    public void press(int keyCode) throws Exception {
        hold(keyCode, 2);
    }

    /** Holds a key down for the given number of frames, then releases it. */
    public void hold(int keyCode, int frameCount) throws Exception {
        invokeKey("keyPressed", keyCode);
        frames(frameCount);
        invokeKey("keyReleased", keyCode);
        // One frame after the release, so the release is seen before a following key.
        frames(1);
    }

    /**
     * Runs one frame on the test thread with the key newly down while the game loop waits, so an
     * exception that the loop would drop reaches the test.
     */
    public void frameWith(int keyCode) throws Exception {
        // A frame delay far off holds the loop, which goes on calling Thread.yield meanwhile.
        Long delay = (Long) get("GameCanvas.frameDelay");
        set("GameCanvas.frameDelay", new Long(Long.MAX_VALUE / 2));
        // Lets the loop reach its wait, so updateState doesn't run on both threads at once.
        Thread.sleep(300);
        // getDeclaredMethod looks only at the canvas's own class. setAccessible lets a non-public
        // updateState be called.
        Method update = canvas.getClass().getDeclaredMethod("updateState", new Class[0]);
        update.setAccessible(true);
        invokeKey("keyPressed", keyCode);
        update.invoke(canvas, new Object[0]);
        invokeKey("keyReleased", keyCode);
        set("GameCanvas.frameDelay", delay);
    }

    private void invokeKey(String name, int keyCode) throws Exception {
        canvas.getClass().getMethod(name, new Class[] {int.class}).invoke(canvas, new Object[] {new Integer(keyCode)});
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to timeoutMillis for the condition, failing with the message when it never holds. */
    public void waitFor(String message, long timeoutMillis, Condition c) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                // The current screen is added to help tell where the flow stopped.
                throw new AssertionError(message + " (screen " + screen() + ")");
            }
            Thread.sleep(5);
        }
    }

    public void waitForScreen(final int screen, long timeoutMillis) throws Exception {
        waitFor("screen " + screen + " never opened", timeoutMillis, new Condition() {
            public boolean holds() throws Exception {
                return screen() == screen;
            }
        });
    }
}
