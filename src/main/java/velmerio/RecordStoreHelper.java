/*
 * Reads and rewrites a named RMS record store as a single byte array. HighScoreTable uses it for
 * its "HighScores" record. Both public methods create the store when it is missing, and after a
 * RecordStoreException they close it through close.
 */
package velmerio;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Utility class for saving/reading records to and from RecordStore.
 */
public final class RecordStoreHelper {
    private RecordStoreHelper() {

    }

    /**
     * Deletes every existing record, then adds data as the only one. On a RecordStoreException it
     * closes the store and returns false.
     */
    public static final boolean writeRecords( String storeName, byte[] data ) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);

            // With no filter or comparator the enumeration visits every record, so all old records
            // are deleted and the store keeps only the one added next.
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                rs.deleteRecord(re.nextRecordId());
            }
            // data must be non-null, because its length is read here; save returns before calling
            // this when encoding fails.
            rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();

            return true;
        }
        catch (RecordStoreException rse) {
            close(rs);
        }
        return false;
    }

    /**
     * Closes a store that a RecordStoreException left open.
     */
    private static void close( RecordStore rs ) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        }
        catch (RecordStoreException e) {
        }
    }

    /**
     * Returns the first enumerated record, null when the store is empty, or the bytes of "000"
     * after a RecordStoreException. The store holds at most one record when written only through
     * writeRecords.
     */
    public static final byte[] readRecords( String storeName ) {
        RecordStore rs = null;
        byte[] result = null;
        System.out.println("Attempting to read database " + storeName);
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            if (re.hasNextElement()) {
                result = re.nextRecord();
                rs.closeRecordStore();
            }
            else {
                System.out.println("No data!");
                rs.closeRecordStore();
                return null;
            }
        }
        catch (RecordStoreException rse) {
            result = "000".getBytes();
            close(rs);
        }
        return result;
    }
}
