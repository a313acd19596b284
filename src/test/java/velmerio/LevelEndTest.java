/*
 * Plays a level's last shot in time and checks that the game levels up. Then it runs the clock out
 * with shots left and checks that the level is lost and the menu returns.
 */
package velmerio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velmerio.Emu.*;

public class LevelEndTest {

    @Test
    public void lastShotInTimeLevelsUpAndTimeUpWithShotsLeftLoses() throws Exception {
        Object midlet = start();
        Object game = play();
        // With the cursor on the gap, one FIRE burns the chain and spends the only shot left.
        rowChain(game, 6, 4);
        set(game, "shotsLeft", 1);
        set(game, "score", 0);
        set(game, "cursorRow", 6);
        set(game, "cursorCol", 4);
        key(FIRE);
        waitFor(() -> (Boolean) get(game, "showingLevelUp"));
        waitFor(() -> (Integer) get(game, "level") == 3 && (Boolean) get(game, "playing"));
        // Level 2 on easy: 7 shots at 40 seconds each; the score is kept.
        assertEquals(40 * 7 * 1000, get(game, "levelDuration"));
        // The score is at least the 75 the row chain earns on easy, since it carries over to the
        // next level.
        assertTrue((Integer) get(game, "score") >= 75);

        quiet(game);
        set(game, "score", 0);
        set(game, "timerStart", System.currentTimeMillis() - (Integer) get(game, "levelDuration"));
        waitFor(() -> (Boolean) get(game, "showingLose"));
        shows(get(midlet, "mainScreen"));
        assertEquals("Main", get(midlet, "state"));
        assertFalse((Boolean) get(game, "playing"));
    }
}
