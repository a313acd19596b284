/*
 * Moves the main menu cursor and opens each screen it reaches, checking the MIDlet's state name
 * along the way.
 */
package velmerio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static velmerio.Emu.*;

public class MainMenuTest {

    @Test
    public void leftAndRightSkipItemFourAndWrapAndFireOpensEachItem() throws Exception {
        Object midlet = start();
        Object menu = get(midlet, "mainScreen");
        int[] moves = {LEFT, LEFT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT};
        // From item 0, LEFT wraps to 5 and then goes on to 3. RIGHT from 3 jumps to 5, so item 4
        // is never selected.
        int[] items = {5, 3, 5, 0, 1, 2, 3};
        for (int i = 0; i < moves.length; i++) {
            key(moves[i]);
            assertEquals(items[i], get(menu, "selectedItem"));
        }
        key(FIRE);
        shows(get(menu, "helpCanvas"));
        assertEquals("HelpCanvas", get(midlet, "state"));
        // Each screen goes back on its own key: UP from help, the right soft key from top scores
        // and the left soft key from options.
        key(UP);
        shows(menu);
        keys(LEFT, FIRE);
        shows(get(menu, "topScoresCanvas"));
        key(SOFT_RIGHT);
        shows(menu);
        keys(LEFT, FIRE);
        shows(get(menu, "optionCanvas"));
        key(SOFT_LEFT);
        shows(menu);
        // One more LEFT reaches item 0, which opens the game.
        keys(LEFT, FIRE);
        shows(get(midlet, "gameCanvas"));
        assertEquals("Dragon", get(midlet, "state"));
    }
}
