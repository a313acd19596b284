package velmerio;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the real VelmeRio MIDlet in MicroEmulator (Headless, RMS in memory, default class loader)
 * and reaches its members by reflection, since the MIDlet's classes come from the emulator's own
 * class loader. One MIDlet per JVM: Surefire forks a JVM per test class.
 */
class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, KEY_7 = 55;

    static Object midlet;

    /** Starts the MIDlet and waits for the main menu. */
    static Object start() throws Exception {
        Headless.main(new String[] {"--rms", "memory", "velmerio.VelmeRio"});
        return started(MIDletBridge.getCurrentMIDlet());
    }

    static Object started(Object m) throws Exception {
        midlet = m;
        waitFor(() -> get(m, "state") == "Main" && current() == get(m, "mainScreen"));
        return m;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Object current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then waits until the event queue has handled both. */
    static void key(int code) throws Exception {
        DisplayAccess display = display();
        display.keyPressed(code);
        display.keyReleased(code);
        CountDownLatch handled = new CountDownLatch(1);
        display.getDisplay().callSerially(handled::countDown);
        handled.await(5, TimeUnit.SECONDS);
    }

    static void keys(int... codes) throws Exception {
        for (int code : codes) {
            key(code);
        }
    }

    /** Waits for a condition, repainting meanwhile: each animation step waits for a paint. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            display().repaint();
            Thread.sleep(20);
        }
    }

    static void shows(Object screen) throws Exception {
        waitFor(() -> current() == screen);
    }

    /**
     * Opens the game from the main menu (item 0) and waits until the level is live and still. The
     * level's tiles come from a fixed seed that links no chain, so that no shot burns by chance.
     */
    static Object play() throws Exception {
        Object game = get(midlet, "gameCanvas");
        set(game, "random", new Random(1));
        key(FIRE);
        waitFor(() -> (Boolean) get(game, "playing") && (Boolean) get(game, "timing"));
        quiet(game);
        return game;
    }

    /**
     * Waits until nothing burns, drops or flies for ten checks in a row: the threads hand over
     * through short moments in which all four flags are clear.
     */
    static void quiet(Object game) throws Exception {
        Callable<Boolean> still = () -> !(Boolean) get(game, "repaintCells")
                && !(Boolean) get(game, "firing") && !(Boolean) get(game, "falling")
                && !(Boolean) get(game, "rocketing");
        for (int checks = 0; checks < 10; checks++) {
            if (!still.call()) {
                waitFor(still);
                checks = 0;
            }
            Thread.sleep(20);
        }
    }

    /** Sets a tile: pattern, rotations and coins, as the level thread does. */
    static void tile(Object game, int row, int col, int pattern, int rotations, int coins)
            throws Exception {
        Object[][] grid = (Object[][]) get(game, "grid");
        call(grid[row][col], "reset", col, row, pattern, rotations, coins);
    }

    /**
     * Makes every tile a vertical straight, then the given row horizontal straights except at
     * gapCol: turning that tile once links the left side to the right. The tiles dealt after it
     * burns then come from a fixed seed, so that no chance chain burns with it.
     */
    static void rowChain(Object game, int row, int gapCol) throws Exception {
        set(game, "random", new Random(1));
        for (int j = 0; j < 7; j++) {
            for (int i = 0; i < 5; i++) {
                tile(game, j, i, 0, j == row && i != gapCol ? 1 : 0, 0);
            }
        }
    }

    /** Reads a field path such as "gameCanvas.score"; from a Class, a static field. */
    static Object get(Object o, String path) throws Exception {
        for (String name : path.split("\\.")) {
            o = o instanceof Class ? field((Class<?>) o, name).get(null) : field(o.getClass(), name).get(o);
        }
        return o;
    }

    static void set(Object o, String path, Object value) throws Exception {
        int dot = path.lastIndexOf('.');
        if (dot > 0) {
            o = get(o, path.substring(0, dot));
        }
        field(o.getClass(), path.substring(dot + 1)).set(o, value);
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(o instanceof Class ? null : o, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A class of the MIDlet's own class loader. */
    static Class<?> midletClass(String name) throws Exception {
        return midlet.getClass().getClassLoader().loadClass("velmerio." + name);
    }

    private static Field field(Class<?> c, String name) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
