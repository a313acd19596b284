/*
 * Sets difficulty and sound on the options screen and checks that the left soft key carries both
 * to the game canvas.
 */
package velmerio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static velmerio.Emu.*;

public class OptionsTest {

    @Test
    public void confirmedDifficultyAndSoundGoToTheGameOnTheLeftSoftKey() throws Exception {
        Object midlet = start();
        Object options = get(midlet, "mainScreen.optionCanvas");
        keys(RIGHT, FIRE);
        shows(options);
        // Two DOWNs and FIRE pick difficulty 2.
        keys(DOWN, DOWN, FIRE);
        assertEquals(2, get(options, "difficulty"));
        keys(UP, UP, UP);
        // UP from cursor 2 goes through 1 and 0 and wraps to 4.
        assertEquals(4, get(options, "cursor"));
        key(FIRE);
        // FIRE on cursor 4 toggles the sound, and DOWN from 4 wraps to 0.
        key(DOWN);
        assertEquals(0, get(options, "cursor"));
        key(SOFT_LEFT);
        shows(get(midlet, "mainScreen"));
        assertEquals("Main", get(midlet, "state"));
        assertEquals(2, get(midlet, "gameCanvas.difficulty"));
        assertEquals(1, get(midlet, "gameCanvas.soundOn"));
    }
}
