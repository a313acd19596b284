/*
 * Checks the game's sprite, coin, tinting and scoring rules by calling its private methods on one
 * game canvas, started once for the whole class. One test swaps in a fresh grid and puts the
 * original back afterwards, so the level's own grid stays in place for the others. The last test
 * plays real shots through the key queue on a live level.
 */
package velmerio;

import java.util.Random;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static velmerio.Emu.*;

public class FireworkRulesTest {
    static Object game;

    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
        game = get(midlet, "gameCanvas");
    }

    @Test
    public void spritesAndFramesFollowPatternOffsetAndState() throws Exception {
        int[][] spriteCases = {{0, 3, 1}, {1, 5, 3}, {2, 5, 7}, {3, 2, 10}, {4, 2, 13}};
        for (int[] c : spriteCases) {
            assertEquals(c[2], call(game, "spriteIndex", c[0], c[1]));
        }
        // Indexed by tile state. States 0 and 5 both give frame 1.
        int[] frames = {1, 0, 1, 2, 3, 1};
        for (int state = 0; state < frames.length; state++) {
            assertEquals(frames[state], call(game, "stateToFrame", state));
        }
    }

    @Test
    public void twoEdgeTilesGiveNewTilesNoCoinOrTheDoubleCoin() throws Exception {
        set(game, "bottomCount", 2);
        set(game, "random", new Random(1));
        // With bottomCount at 2 and a fixed seed, each of twenty draws must give 0 or 2 coins,
        // never one.
        for (int draw = 0; draw < 20; draw++) {
            int coins = (Integer) call(game, "randomBonus");
            assertTrue(coins == 0 || coins == 2);
        }
    }

    @Test
    public void groupsAreTintedByTheSidesTheyReachAndDoneTilesStopTheFire() throws Exception {
        Class<?> tile = midletClass("ShiftRegister");
        Object[][] grid = (Object[][]) get(game, "grid");
        // The array is built by reflection because the tile class comes from the emulator's class
        // loader, not the test's.
        Object[][] fresh = (Object[][]) java.lang.reflect.Array.newInstance(tile, 7, 5);
        for (int j = 0; j < 7; j++) {
            for (int i = 0; i < 5; i++) {
                fresh[j][i] = tile.getConstructor(int.class, int.class).newInstance(i, j);
            }
        }
        set(game, "grid", fresh);
        // The finally block restores the original grid even when an assertion fails, since the
        // other tests share this canvas.
        try {
            rowChain(game, 2, 2);
            for (int i = 0; i < 5; i++) {
                tile(game, 4, i, 0, 1, 0);
            }
            // resolveEdges is called by hand so the states can be read before any burn starts.
            call(game, "resolveEdges");
            // Row 2 is split by the unturned gap at column 2. The tiles left of it take state 2,
            // the tiles right of it state 3, and the gap state 1, the same state as each vertical
            // straight in row 0.
            int[] row2 = {2, 2, 1, 3, 3};
            for (int i = 0; i < 5; i++) {
                assertEquals(row2[i], get(fresh[2][i], "state"));
                assertEquals(1, get(fresh[0][i], "state"));
            }
            // Row 4 is a complete horizontal line, and spreading from row 4, column 0 puts all
            // five of its tiles into cluster.
            assertEquals(4, call(game, "spreadFire", 4, 0, 2, 0));
            assertEquals(5, ((Vector<?>) get(game, "cluster")).size());
            ((Vector<?>) get(game, "cluster")).removeAllElements();
            set(fresh[4][2], "done", true);
            // After cluster is emptied and the middle tile is marked done, the return falls from 4
            // to 2, so a done tile stops the spread.
            assertEquals(2, call(game, "spreadFire", 4, 0, 2, 0));
            ((Vector<?>) get(game, "cluster")).removeAllElements();
        } finally {
            set(game, "grid", grid);
        }
    }

    @Test
    public void aChainWithACoinAndTwoEdgeTilesScoresAtItsDifficultyAndHardLevelsPastTenGetTheirShots()
            throws Exception {
        set(game, "difficulty", 1);
        // The level is played at difficulty 1, which sets how the chain below scores.
        play();
        // Row 6 left to right, ending in a tee that also opens up into an elbow at row 5 that
        // opens right: six tiles, two at the right edge, a single coin on the second tile.
        rowChain(game, 6, 2);
        tile(game, 6, 1, 0, 1, 1);
        tile(game, 6, 4, 2, 0, 0);
        tile(game, 5, 4, 1, 3, 0);
        int score = (Integer) get(game, "score");
        int shots = (Integer) get(game, "shotsLeft");
        set(game, "cursorRow", 6);
        set(game, "cursorCol", 2);
        // The cursor sits on the gap tile, so FIRE turns it and links the chain.
        key(FIRE);
        // The test waits for the full 660 before it reads the shot count.
        waitFor(() -> (Integer) get(game, "score") == score + 660);
        // This one chain costs two shots, where the plain row chain in PlayTest costs one.
        assertEquals(shots - 2, get(game, "shotsLeft"));

        // The burn and refill must finish before the level and shot count are changed underneath
        // them.
        quiet(game);
        set(game, "difficulty", 2);
        set(game, "level", 12);
        set(game, "shotsLeft", 0);
        // Zero shots at level 12 ends that level, and the test waits until level 13 is live.
        waitFor(() -> (Integer) get(game, "level") == 13 && (Boolean) get(game, "playing"));
        // Past level 10: 3 * 12 - 5 shots, on hard 20 - 144 / 36 seconds each.
        assertEquals(31 * 16 * 1000, get(game, "levelDuration"));
        // KEY_7 leaves the level for the main menu.
        key(KEY_7);
        shows(get(midlet, "mainScreen"));
    }
}
