/*
 * Runs the game in MicroEmulator's headless mode for tests: start configures the emulator once per
 * JVM with an in-memory record store and Program.jad's properties, then on every call deletes all
 * record stores and builds a new Engine. The other helpers drive Engine.engine directly with key
 * presses, single frames and waits for a MenuScreen state and mode, and read private fields by
 * reflection, so the tests depend on field names such as State, sm and scroll as they stand.
 */
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.jar.Manifest;

import javax.microedition.rms.RecordStore;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: MicroEmulator without a window (in-memory record store, the JAD's properties),
 * and the game started as GameMain starts it, except that the test runs the frames.
 */
final class Phone {
    /**
     * Set once the emulator is configured, so later start calls in the same JVM skip that step and
     * keep the same in-memory store.
     */
    private static boolean up;

    /** A new game on a phone with no records; frames run until the main menu shows. */
    static void start() throws Exception {
        if (!up) {
            // Headless keeps its Common instance in a private field, reached through read.
            Common emulator = (Common) read(new Headless(), "emulator");
            emulator.initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory" })),
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
            ((Manifest) read(emulator, "jad")).read(new FileInputStream("Program.jad"));
            up = true;
        }
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when there are none, hence the check; deleting every store
        // makes each test begin with no save, options or score table.
        for (int i = 0; stores != null && i < stores.length; i++) RecordStore.deleteRecordStore(stores[i]);
        // Cleared before construction so the Engine built next is the one the tests reach.
        Engine.engine = null;
        new Engine(new GameMain());
        until(5, 1);
    }

    /** Runs frames until MenuScreen is in state and mode; fails after 1000 frames. */
    static void until(int state, int mode) throws Exception {
        for (int i = 0; i < 1000; i++) {
            // All four must hold: a pending mode or state other than 0 means a change is still
            // under way even when State and sm already match.
            if (((Byte) read(MenuScreen.instance, "State")).intValue() == state && ((Byte) read(MenuScreen.instance, "sm")).intValue() == mode
                    && ((Byte) read(MenuScreen.instance, "pendingMode")).intValue() == 0 && ((Byte) read(MenuScreen.instance, "pendingState")).intValue() == 0) return;
            Engine.engine.frame();
        }
        throw new AssertionError("never reached state " + state + " mode " + mode);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) Engine.engine.frame();
    }

    /** Presses and releases each key, with a frame after each. */
    static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            // Press and release both come before the frame, so each frame sees one whole key
            // event; holding a key needs keyPressed and frames called separately.
            Engine.engine.keyPressed(codes[i]);
            Engine.engine.keyReleased(codes[i]);
            Engine.engine.frame();
        }
    }

    static Object read(Object target, String name) throws Exception {
        // getDeclaredField looks only at the target's own class, not its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The main menu's New game row (the first without a save), and the game's first frame. */
    static void newGame() throws Exception {
        // -5 is FIRE; the first row is New game only when no save exists.
        keys(new int[] { -5 });
        frames(1);
    }

    /** Enemy i of the scene, 1 to 4; 0 is the player. */
    static PlayerController actor(int i) throws Exception {
        return ((PlayerController[]) read(Engine.game, "actors"))[i];
    }

    static int mode() throws Exception {
        return ((Byte) read(MenuScreen.instance, "sm")).intValue();
    }

    /** Moves a node to half cell (x, y), current and settled position alike. */
    static void put(ListNode node, int x, int y) {
        // A half cell splits into a grid cell and a sub-offset: x = 5 gives gridX 2 and subX 4, y
        // = 5 gives gridY 2 and subY 2. The prev fields get the same values, so current and
        // settled position agree.
        node.prevGridX = node.gridX = (byte) (x >> 1);
        node.prevSubX = node.subX = (byte) ((x & 1) * 4);
        node.prevGridY = node.gridY = (byte) (y >> 1);
        node.prevSubY = node.subY = (byte) ((y & 1) * 2);
    }
}
