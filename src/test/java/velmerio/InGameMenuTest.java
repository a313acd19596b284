package velmerio;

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
        key(SOFT_LEFT);
        assertTrue((Boolean) get(game, "menuOpen"));
        assertTrue((Boolean) get(game, "paused"));
        Thread.sleep(1000);
        keys(DOWN, UP, FIRE);
        assertFalse((Boolean) get(game, "menuOpen"));
        assertFalse((Boolean) get(game, "paused"));
        assertTrue((Long) get(game, "timerStart") >= timerStart + 1000);

        // UP from Continue wraps to Main menu.
        keys(SOFT_LEFT, UP, FIRE);
        shows(menu);
        assertFalse((Boolean) get(game, "playing"));

        play();
        key(KEY_7);
        shows(menu);
        assertEquals("Main", get(midlet, "state"));

        play();
        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue((Boolean) get(game, "menuOpen"));
        assertEquals(0, get(game, "menuIndex"));
    }
}
