/*
 * LEFT from item 0 wraps to item five. Firing it ends the MIDlet, which then clears its game and
 * menu fields.
 */
package velmerio;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;
import static velmerio.Emu.*;

public class ExitTest {

    @Test
    public void menuItemFiveDestroysTheMidlet() throws Exception {
        Object midlet = start();
        keys(LEFT, FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(get(midlet, "gameCanvas"));
        assertNull(get(midlet, "mainScreen"));
    }
}
