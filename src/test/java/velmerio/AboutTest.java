/*
 * Walks the main menu three items right to the about screen, waits for its logo to load, and
 * checks that a key, here DOWN, returns to the menu.
 */
package velmerio;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static velmerio.Emu.*;

public class AboutTest {

    @Test
    public void aboutShowsTheLogoAndAnyKeyReturns() throws Exception {
        Object midlet = start();
        Object about = get(midlet, "mainScreen.helpCanvas");
        keys(RIGHT, RIGHT, RIGHT, FIRE);
        shows(about);
        waitFor(() -> get(about, "logo") != null);
        key(DOWN);
        shows(get(midlet, "mainScreen"));
    }
}
