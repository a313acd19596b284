/*
 * Keeps a ten-entry high-score table of int scores and names, and stores it as one record named
 * "HighScores" through RecordStoreHelper. load reads that record and decodes it with fromBytes;
 * when decoding fails it falls back to a table of zero scores and "-" names. addScore inserts a
 * qualifying score in descending order and then calls save, which encodes the table with toBytes
 * and rewrites the record. The encoded form is ten big-endian ints followed by ten names, each
 * written as two-byte chars and ended by ';'.
 */
package velmerio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HighScoreTable {
    private int[] scores;
    private String[] names;

    /**
     * Creates a table filled with empty scores.
     * @see #load
     */
    public HighScoreTable(int[] scoreArray, String[] nameArray) 
    {
        // Both arrays always get exactly ten slots whatever the input lengths, so the other
        // methods can index 0 to 9 freely.
        scores = new int[10];
        names = new String[10];

        for (int i = 0; i < 10; i++) {
        // A slot is copied only when both arrays are non-null and long enough at i; otherwise it
        // gets score 0 and name "-". Example: a 3-entry score array with a 10-entry name array
        // fills slots 3 to 9 with 0 and "-", and names 3 to 9 are not used.
        if (scoreArray != null && nameArray != null &&
                i < scoreArray.length &&
                i < nameArray.length) {
                scores[i] = scoreArray[i];
                names[i] = nameArray[i];
            }
            else {
                scores[i] = 0;
                names[i] = "-";
            }
        }
    }

    /**
     * Returns null on any exception, which load turns into a default table. That includes a null
     * array, and data that ends before ten ints and ten ';'-ended names have been read.
     */
    private static final HighScoreTable fromBytes(byte[] data) 
    {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream( bais );

            int[] scoreArray = new int[10];
            String[] nameArray = new String[10];
            StringBuffer sb = new StringBuffer();

            for ( int i = 0; i < 10; i++ ) {
                scoreArray[i] = dis.readInt();
            }
            for ( int i = 0; i < 10; i++ ) {
                int ch;
                // The one buffer is reused for all ten names, so it is emptied before each name is
                // read.
                sb.delete(0, sb.length());

                // Reads two-byte chars up to the ';' terminator, which is consumed but not kept in
                // the name.
                while ((ch = dis.readChar()) != ';') {
                    sb.append((char)ch);
                }
                nameArray[i] = sb.toString();

                // Names longer than ten characters are cut to ten, the same cap NameInputCanvas
                // puts on typed names.
                if (nameArray[i].length() > 10) {
                    nameArray[i] = nameArray[i].substring(0, 10);
                }
            }

            dis.close();
            bais.close();

            return new HighScoreTable(scoreArray, nameArray);
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null on IOException, and save then reports a failed save.
     */
    private final byte[] toBytes() 
    {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( baos );

            for (int i = 0; i < 10; i++) {
                dos.writeInt(scores[i]);
            }
            for (int i = 0; i < 10; i++) {
                // Each name is followed by ';' so fromBytes can find where it ends. For example,
                // "AB" becomes six bytes: 'A', 'B' and ';' as two bytes each.
                dos.writeChars(names[i] + ';');
            }

            dos.close();

            byte[] data = baos.toByteArray();

            baos.close();
            return data;
        }
        catch (IOException ioe) {
            return null;
        }
    }

    /** Retrieves a score. */
    public final int getScore( int pos ) {
        // Out-of-range positions return -1 instead of throwing.
        if ( pos < 0 || pos >= 10 ) {
        return -1;
        }
        return scores[pos];
    }

    /** Retrieves a name. */
    public final String getName( int pos ) {
        if ( pos < 0 || pos >= 10 ) {
            return "";
        }
        return names[pos];
    }

    /**
     * Checks whether a player has set a high score.
     * @param newScore new score to compare to lowest one in table.
     * @return whether a new high score was set.
     */
    public final boolean isHighScore( int newScore ) {
        // Only slot 9 is compared because addScore keeps the table in descending order. A score
        // equal to the tenth entry does not qualify.
        if ( newScore > scores[9] ) {
            return true;
        }
        return false;
    }

    /**
     * Updates high scores if requested score beats the worst one.
     * @param newScore new score to register.
     * @param newName name of the player.
     * @return true if score was enlisted.
     */
    public final boolean addScore( int newScore, String newName ) 
    {
        if (!isHighScore(newScore)) {
            return false;
        }
        // j moves up from the bottom while the entry above is not greater, so the new score lands
        // above equal scores. Example: with 50,40,40,30,0,... and newScore 40, j stops at 1,
        // because scores[0]=50 is greater than 40.
        int j = 9;
        while (j > 0 && scores[j - 1] <= newScore) {
            j--;
        }
        // Shifts slots j to 8 down by one, which drops the old tenth entry and frees slot j.
        for (int i = 9; i > j; i--) {
            scores[i] = scores[i - 1];
            names[i] = names[i - 1];
        }
        scores[j] = newScore;
        names[j] = newName;

        // Saves at once, and returns true even if the save fails.
        if (save(this)) {
            System.out.println("Saved high scores.");
        }
        else {
            System.out.println("Could not save high scores.");
        }
        return true;
    }

    public static final HighScoreTable load() {
        // readRecords returns null when there is no record, or the three bytes of "000" on a store
        // error. fromBytes cannot decode either, so both give the default table.
        byte[] tableData = RecordStoreHelper.readRecords("HighScores");
        HighScoreTable table = HighScoreTable.fromBytes(tableData);

        if (table == null){
            System.out.println("High scores could not be loaded.");
            table = new HighScoreTable(null, null);
        }
        return table;
    }

    public static final boolean save(HighScoreTable table) 
    {
        byte[] tableData = table.toBytes();

        if (tableData == null){
            return false;
        }
        return RecordStoreHelper.writeRecords("HighScores", tableData);
    }
}
