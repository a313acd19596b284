/*
 * Burns a linked row on a live level and checks the score, shots, rocket and refilled grid. It
 * then links two rows at once and checks that both burn.
 */
package velmerio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static velmerio.Emu.*;

public class PlayTest {

    @Test
    public void turningTheLastTileBurnsTheChainScoresAndRefillsTheGrid() throws Exception {
        start();
        Object game = play();
        // Row 6 becomes a horizontal line with one vertical gap at column 4.
        rowChain(game, 6, 4);
        int score = (Integer) get(game, "score");
        int shots = (Integer) get(game, "shotsLeft");
        // From the start cell, LEFT wraps to column 4 and UP to row 6, which is the gap tile.
        keys(LEFT, UP);
        assertEquals(4, get(game, "cursorCol"));
        assertEquals(6, get(game, "cursorRow"));
        key(FIRE);
        // 5 tiles at 5 points, one right-edge tile at 50, on easy.
        waitFor(() -> (Integer) get(game, "score") == score + 75);
        quiet(game);
        assertEquals(score + 75, get(game, "score"));
        assertEquals(shots - 1, get(game, "shotsLeft"));
        // The burn leaves a rocket object behind.
        assertNotNull(get(game, "rocket"));
        Object[][] grid = (Object[][]) get(game, "grid");
        // The burnt row is refilled, so none of its tiles is still done.
        for (Object tile : grid[6]) {
            assertFalse((Boolean) get(tile, "done"));
        }

        // Two chains linked at once burn one after the other: each scores and costs its shot.
        rowChain(game, 6, 4);
        // Row 4 becomes a complete horizontal line alongside row 6's gap, and turning the gap
        // links both at once.
        for (int i = 0; i < 5; i++) {
            tile(game, 4, i, 0, 1, 0);
        }
        int twoScore = (Integer) get(game, "score");
        int twoShots = (Integer) get(game, "shotsLeft");
        // The cursor is still on the gap at row 6, column 4.
        key(FIRE);
        // 150 is two of the single row's 75.
        waitFor(() -> (Integer) get(game, "score") == twoScore + 150);
        quiet(game);
        assertEquals(twoScore + 150, get(game, "score"));
        // Each of the two chains costs one shot.
        assertEquals(twoShots - 2, get(game, "shotsLeft"));
    }
}
