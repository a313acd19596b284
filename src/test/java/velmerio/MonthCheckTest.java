/*
 * Stores a month record and reruns the splash check. A match leads on to the second splash and the
 * menu, and any other month ends the MIDlet.
 */
package velmerio;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static velmerio.Emu.*;

public class MonthCheckTest {

    @Test
    public void sameMonthShowsTheSecondSplashAndAnotherMonthIsRefused() throws Exception {
        Object midlet = start();
        Object splash = get(midlet, "splashCanvas");
        int month = (Integer) get(splash, "month");
        assertEquals(false, call(splash, "checkRecord"));

        // Saving the month the splash screen holds makes verifyOrExit find a match.
        call(splash, "saveMonth", month, false);
        call(splash, "verifyOrExit");
        waitFor(() -> current().getClass().getSimpleName().equals("SplashCanvas2"));
        shows(get(midlet, "mainScreen"));

        // One month past the current one is a mismatch.
        call(splash, "saveMonth", month + 1, false);
        call(splash, "verifyOrExit");
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(get(midlet, "gameCanvas"));
        // The mismatched month is still what readMonth returns after the MIDlet has ended.
        assertEquals(month + 1, call(splash, "readMonth"));
    }
}
