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
        rowChain(game, 6, 4);
        int score = (Integer) get(game, "score");
        int shots = (Integer) get(game, "shotsLeft");
        keys(LEFT, UP);
        assertEquals(4, get(game, "cursorCol"));
        assertEquals(6, get(game, "cursorRow"));
        key(FIRE);
        // 5 tiles at 5 points, one right-edge tile at 50, on easy.
        waitFor(() -> (Integer) get(game, "score") == score + 75);
        quiet(game);
        assertEquals(score + 75, get(game, "score"));
        assertEquals(shots - 1, get(game, "shotsLeft"));
        assertNotNull(get(game, "rocket"));
        Object[][] grid = (Object[][]) get(game, "grid");
        for (Object tile : grid[6]) {
            assertFalse((Boolean) get(tile, "done"));
        }
    }
}
