/*
 * Drives the game grid cursor and the name-entry letter cursor one key at a time, reading their
 * row and column fields after each press.
 */
package velmerio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static velmerio.Emu.*;

public class CursorRulesTest {

    @Test
    public void theGameCursorWrapsBothWaysAndTheNameCursorFollowsTheLetterRows() throws Exception {
        Object midlet = start();
        Object game = get(midlet, "gameCanvas");
        key(FIRE);
        shows(game);
        int[] moves = {LEFT, RIGHT, UP, DOWN, DOWN};
        // The cursor starts at row 0, column 0. LEFT wraps the column to 4 and RIGHT brings it
        // back to 0. UP wraps the row to 6, so the grid is 7 rows by 5 columns.
        int[][] cells = {{0, 4}, {0, 0}, {6, 0}, {0, 0}, {1, 0}};
        for (int i = 0; i < moves.length; i++) {
            key(moves[i]);
            assertEquals(cells[i][0], get(game, "cursorRow"));
            assertEquals(cells[i][1], get(game, "cursorCol"));
        }
        key(KEY_7);
        shows(get(midlet, "mainScreen"));

        Object input = get(midlet, "mainScreen.nameInputCanvas");
        set(midlet, "state", "InputCanvas");
        call(get(midlet, "display"), "setCurrent", input);
        shows(input);
        int[] nameMoves = {LEFT, UP, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, LEFT, DOWN,
            DOWN, DOWN, LEFT, LEFT, DOWN};
        // LEFT and UP do nothing at the first letter. RIGHT past column 6 moves to the next row,
        // and LEFT at a row's start goes back to column 6. DOWN stops at row 2 in column 6 but
        // reaches row 3 at column 4.
        int[][] letters = {{0, 0}, {0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}, {1, 0},
            {0, 6}, {1, 6}, {2, 6}, {2, 6}, {2, 5}, {2, 4}, {3, 4}};
        for (int i = 0; i < nameMoves.length; i++) {
            key(nameMoves[i]);
            assertEquals(letters[i][0], get(input, "row"));
            assertEquals(letters[i][1], get(input, "column"));
        }
        // Two FIREs around one RIGHT type two letters, the second taken one cell right of the
        // first.
        keys(FIRE, RIGHT, FIRE);
        assertEquals("ZA", get(input, "typedName").toString());
    }
}
