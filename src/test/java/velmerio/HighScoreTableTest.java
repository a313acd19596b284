/*
 * Tests the high score table class, loaded once per class through the MIDlet's class loader. It
 * covers insertion order, RMS round trips and unreadable records.
 */
package velmerio;

import java.lang.reflect.Constructor;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static velmerio.Emu.*;

public class HighScoreTableTest {
    static Class<?> table;

    @BeforeClass
    public static void startMidlet() throws Exception {
        start();
        table = midletClass("HighScoreTable");
    }

    /**
     * Builds a table from the given scores, naming the entries N0, N1 and so on, through the
     * constructor that takes score and name arrays.
     */
    static Object table(int... scores) throws Exception {
        String[] names = new String[scores.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = "N" + i;
        }
        Constructor<?> c = table.getConstructor(int[].class, String[].class);
        return c.newInstance(scores, names);
    }

    @Test
    public void newScoresGoAboveEqualOnesAndATieWithTheTenthIsRejected() throws Exception {
        Object t = table(50, 40, 40, 30, 20, 10, 9, 8, 7, 6);
        // The new 40 goes in at index 1, above both existing 40s. Each lower entry moves down one
        // place and the old 6 drops off the end.
        assertEquals(true, call(t, "addScore", 40, "NEW"));
        int[] scores = {50, 40, 40, 40, 30, 20, 10, 9, 8, 7};
        for (int i = 0; i < 10; i++) {
            assertEquals(scores[i], call(t, "getScore", i));
        }
        assertEquals("NEW", call(t, "getName", 1));
        assertEquals("N1", call(t, "getName", 2));
        // A 7 only ties the tenth score and is refused, so a score must beat the last entry to get
        // in.
        assertEquals(false, call(t, "addScore", 7, "TIE"));
        assertEquals(7, call(t, "getScore", 9));
    }

    @Test
    public void storedTableRoundTripsThroughRmsWithNamesCutToTen() throws Exception {
        Object t = table(90, 80);
        // The 85 lands between 90 and 80, at index 1.
        call(t, "addScore", 85, "ABCDEFGHIJKL");
        assertEquals(true, call(table, "save", t));
        Object loaded = call(table, "load");
        assertEquals(85, call(loaded, "getScore", 1));
        // After the round trip the twelve-letter name keeps only its first ten letters.
        assertEquals("ABCDEFGHIJ", call(loaded, "getName", 1));
        // Slots that were never filled come back named "-".
        assertEquals("-", call(loaded, "getName", 3));
    }

    @Test
    public void badOrShortDataGivesTheEmptyTable() throws Exception {
        // fromBytes gives null for null input.
        assertNull(call(table, "fromBytes", (Object) null));
        // Three bytes written over the HighScores record are too short to read, so load falls back
        // to a table of zero scores named "-".
        call(midletClass("RecordStoreHelper"), "writeRecords", "HighScores", "000".getBytes());
        Object loaded = call(table, "load");
        assertEquals(0, call(loaded, "getScore", 0));
        assertEquals("-", call(loaded, "getName", 0));
    }
}
