/*
 * Adds a score, exits, and has the emulator start the MIDlet class again with the same in-memory
 * record stores. It then checks that the score survived and that top scores goes back on the right
 * soft key.
 */
package velmerio;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static velmerio.Emu.*;

public class TopScoresTest {

    @Test
    public void scoresAreKeptInRmsAcrossRunsAndTheRightSoftKeyReturns() throws Exception {
        Object first = start();
        // The test adds the score to the game's table and makes no save call of its own.
        call(get(first, "gameCanvas.scores"), "addScore", 300, "ANNA");
        // LEFT then FIRE picks the exit item.
        keys(LEFT, FIRE);
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != first);

        // The host starts the MIDlet again, with the same record stores.
        call(get(Common.class, "instance"), "startMidlet", first.getClass(), null);
        Object midlet = started(MIDletBridge.getCurrentMIDlet());
        // The restart builds a new MIDlet instance, so the score can only have come from RMS.
        assertNotSame(first, midlet);
        Object scores = get(midlet, "gameCanvas.scores");
        assertEquals("ANNA", call(scores, "getName", 0));
        assertEquals(300, call(scores, "getScore", 0));

        // Two RIGHTs from item 0 reach top scores.
        keys(RIGHT, RIGHT, FIRE);
        shows(get(midlet, "mainScreen.topScoresCanvas"));
        // The left soft key leaves both the screen and the state unchanged.
        key(SOFT_LEFT);
        assertEquals("TopScores", get(midlet, "state"));
        key(SOFT_RIGHT);
        shows(get(midlet, "mainScreen"));
    }
}
