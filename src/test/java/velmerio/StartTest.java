/*
 * Starts the MIDlet and checks that the main menu is current.
 */
package velmerio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class StartTest {

    @Test
    public void startSeedsTheMonthAndOpensTheMainMenuAfterTheSecondSplash() throws Exception {
        Object midlet = Emu.start();
        assertSame(Emu.get(midlet, "mainScreen"), Emu.current());
        int month = (Integer) Emu.get(midlet, "splashCanvas.month");
        // On start, the stored month record holds one less than the splash screen's month.
        assertEquals(month - 1, Emu.call(Emu.get(midlet, "splashCanvas"), "readMonth"));
    }
}
