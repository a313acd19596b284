package velmerio;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velmerio.Emu.*;

public class InGameMenuTest {

    @Test
    public void pauseContinuesWithoutLosingTimeOrLeavesToTheMenu() throws Exception {
        Object midlet = start();
        Object menu = get(midlet, "mainScreen");
        Object game = play();
        long timerStart = (Long) get(game, "timerStart");
        Object tile = ((Object[][]) get(game, "grid"))[0][0];
        Object turns = get(tile, "offset");
        key(SOFT_LEFT);
        assertTrue((Boolean) get(game, "menuOpen"));
        assertTrue((Boolean) get(game, "paused"));
        Thread.sleep(1000);
        keys(DOWN, UP, FIRE);
        assertFalse((Boolean) get(game, "menuOpen"));
        assertFalse((Boolean) get(game, "paused"));
        assertTrue((Long) get(game, "timerStart") >= timerStart + 1000);
        // FIRE in the menu turns no tile.
        assertEquals(turns, get(tile, "offset"));

        // UP from Continue wraps to Main menu; leaving while a chain burns ends its burn, and
        // the next game scores its own chain in full.
        rowChain(game, 6, 4);
        set(game, "cursorRow", 6);
        set(game, "cursorCol", 4);
        // The soft key is queued on the event thread just after the paint that starts the burn,
        // so the menu opens mid-burn however fast the burn runs.
        boolean[] burning = new boolean[1];
        Display display = display().getDisplay();
        display().keyPressed(FIRE);
        display().keyReleased(FIRE);
        display.callSerially(() -> display.callSerially(() -> {
            try {
                burning[0] = get(game, "firedCells") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            display().keyPressed(SOFT_LEFT);
            display().keyReleased(SOFT_LEFT);
        }));
        waitFor(() -> (Boolean) get(game, "menuOpen"));
        assertTrue(burning[0]);
        keys(UP, FIRE);
        shows(menu);
        assertFalse((Boolean) get(game, "playing"));
        play();
        rowChain(game, 6, 4);
        key(FIRE);
        waitFor(() -> (Integer) get(game, "score") == 75);
        quiet(game);
        assertEquals(75, get(game, "score"));

        play();
        key(KEY_7);
        shows(menu);
        assertEquals("Main", get(midlet, "state"));

        play();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue((Boolean) get(game, "menuOpen"));
        assertEquals(0, get(game, "menuIndex"));
        // The host's pause stops the level clock as the soft key does.
        assertTrue((Boolean) get(game, "paused"));
        key(FIRE);
        assertTrue((Long) get(game, "timerStart") <= System.currentTimeMillis());
    }
}
