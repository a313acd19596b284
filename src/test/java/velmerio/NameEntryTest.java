/*
 * Loses a level with a high score, types a name on the entry screen, and checks the name and score
 * in the table read back from RMS.
 */
package velmerio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static velmerio.Emu.*;

public class NameEntryTest {

    @Test
    public void aLostLevelWithAHighScoreTakesANameAndSavesIt() throws Exception {
        Object midlet = start();
        Object game = play();
        Object input = get(midlet, "mainScreen.nameInputCanvas");
        set(game, "score", 500);
        set(game, "timerStart", System.currentTimeMillis() - (Integer) get(game, "levelDuration"));
        // Running the clock out with 500 points makes the lost level open name entry.
        shows(input);
        assertEquals("InputCanvas", get(midlet, "state"));
        // RIGHT then FIRE types B, and DOWN then FIRE types I.
        keys(RIGHT, FIRE, DOWN, FIRE);
        assertEquals("BI", get(input, "typedName").toString());
        key(SOFT_RIGHT);
        // Eleven more FIREs leave the name at ten letters, so entry stops there.
        for (int i = 0; i < 11; i++) {
            key(FIRE);
        }
        assertEquals("BIIIIIIIII", get(input, "typedName").toString());
        // The left soft key confirms the name and opens top scores.
        key(SOFT_LEFT);
        shows(get(midlet, "mainScreen.topScoresCanvas"));
        assertEquals("TopScores", get(midlet, "state"));
        // The table is loaded back from RMS, so the stored copy is checked, not only the one in
        // memory.
        Object saved = call(midletClass("HighScoreTable"), "load");
        assertEquals(500, call(saved, "getScore", 0));
        assertEquals("BIIIIIIIII", call(saved, "getName", 0));
    }
}
