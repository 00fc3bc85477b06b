/*
 * Checks, on the emulator's in-memory record stores, that string names, the GPS device history,
 * coordinate trails and integer point trails survive a write and a read back. Each test first
 * deletes its own store through fresh, which also makes sure the phone is running. It then writes
 * with the app's writer class and reads with a separate reader class or the raw RecordStore API.
 * Raw record counts and sizes pin the byte layout, while read-back matching assumes no enumeration
 * order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The record layouts the saved trails and the GPS device history rest on, round trip through RMS. */
public class RecordsTest {
    /** Removes the store of that name, so the test starts without it. */
    private static void fresh(String name) throws Exception {
        // Record stores need the running emulator, so the phone is started first; deleting a
        // missing store throws, and that is ignored.
        Phone.start();
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception none) {
        }
    }

    /**
     * Strings from getAll are compared after trimming surrounding whitespace.
     */
    private static Vector trimmed(Vector raw) {
        Vector v = new Vector();
        for (int i = 0; i < raw.size(); i++) v.addElement(((String) raw.elementAt(i)).trim());
        return v;
    }

    @Test
    public void stringRecordsAndHistoryKeepNamesWithoutRepeats() throws Exception {
        // Hebrew letters and an accented Latin letter check that encode and the byte constructor
        // keep non-ASCII text.
        String hebrew = "\u05d8\u05d9\u05d5\u05dc 1 caf\u00e9";
        assertEquals(hebrew, new StringRecord(new StringRecord(hebrew).encode()).text);
        fresh("RecordsTest_names");
        // saveRecord writes a single record, which gets id 1 in the new store.
        StringRecord.saveRecord("walk", "RecordsTest_names");
        RecordStore rs = RecordStore.openRecordStore("RecordsTest_names", false);
        assertEquals(1, rs.getNumRecords());
        assertEquals("walk", new StringRecord(rs.getRecord(1)).text);
        rs.closeRecordStore();

        HistoryStore h = new HistoryStore("RecordsTest_names");
        // "walk" is already stored and the repeated URL is not added again, so two names remain.
        h.addIfChanged(new StringRecord("walk"));
        h.addIfChanged(new StringRecord("btspp://0001:1"));
        h.addIfChanged(new StringRecord("btspp://0001:1"));
        assertEquals("btspp://0001:1", h.getLatest().text);
        Vector names = trimmed(h.getAll());
        assertEquals(2, names.size());
        assertTrue(names.contains("walk") && names.contains("btspp://0001:1"));
        // Removing a name that is not stored leaves the store unchanged and throws nothing.
        h.removeByText("walk");
        h.removeByText("no such name");
        assertEquals(1, h.getAll().size());
        assertEquals("btspp://0001:1", ((String) h.getAll().elementAt(0)).trim());
        // after a deletion the count is no longer the newest record's id
        assertEquals("btspp://0001:1", h.getLatest().text);
        // Adding the current latest name again still adds nothing.
        h.addIfChanged(new StringRecord("btspp://0001:1"));
        assertEquals(1, h.getAll().size());
        h.close();
    }

    @Test
    public void coordinateTrailRoundTripsAsThreeDoubles() throws Exception {
        fresh("RecordsTest_coords");
        Vector trail = new Vector();
        trail.addElement(new Coordinate(40.4153, -3.6845, 661.8));
        trail.addElement(new Coordinate(-33.8688, 151.2093, -2.5));
        trail.addElement(new Coordinate(0, 0, 0));
        RecordStoreWriter.saveRecords(trail, "RecordsTest_coords");
        RecordStore rs = RecordStore.openRecordStore("RecordsTest_coords", false);
        assertEquals(3, rs.getNumRecords());
        // 24 bytes per record is three 8-byte doubles: latitude, longitude and altitude.
        assertEquals(24, rs.getRecordSize(1));
        rs.closeRecordStore();
        RecordStoreWrapper w = new RecordStoreWrapper("RecordsTest_coords");
        Vector back = w.readRecords();
        w.close();
        assertEquals(3, back.size());
        // Each written point must match exactly one read-back point under exact equality, which
        // covers negative, fractional and zero values.
        for (int i = 0; i < 3; i++) { // in the order the store enumerates them
            Coordinate want = (Coordinate) trail.elementAt(i);
            int hits = 0;
            for (int j = 0; j < 3; j++) {
                Coordinate c = (Coordinate) back.elementAt(j);
                if (c.latitude == want.latitude && c.longitude == want.longitude && c.altitude == want.altitude) hits++;
            }
            assertEquals("point " + i + " read back exactly", 1, hits);
        }
    }

    @Test
    public void pointTrailRoundTripsAsThreeInts() throws Exception {
        fresh("RecordsTest_points");
        Vector trail = new Vector();
        // x runs from -2500 to 2500, y goes negative and z reaches 350000, beyond 16 bits.
        for (int i = 0; i < 6; i++) trail.addElement(new Point3D(i * 1000 - 2500, -i, i * 70000));
        PointStoreWriter.saveAll(trail, "RecordsTest_points");
        RecordStore rs = RecordStore.openRecordStore("RecordsTest_points", false);
        // the first point and the last two are not stored: indices 1 to 3 of 6
        assertEquals(3, rs.getNumRecords());
        // 12 bytes is three 4-byte ints.
        assertEquals(12, rs.getRecordSize(1));
        rs.closeRecordStore();
        RecordStoreManager m = new RecordStoreManager("RecordsTest_points");
        Vector back = m.readAllRecords();
        m.close();
        assertEquals(3, back.size());
        int seen = 0;
        for (int j = 0; j < 3; j++) { // in the order the store enumerates them
            Point3D p = (Point3D) back.elementAt(j);
            // The x value gives the index back, e.g. -1500 gives (-1500 + 2500) / 1000 = 1.
            int i = (p.pointX + 2500) / 1000;
            assertTrue(i >= 1 && i <= 3);
            assertEquals(p.pointX, i * 1000 - 2500);
            assertEquals(-i, p.pointY);
            assertEquals(i * 70000, p.pointZ);
            seen |= 1 << i;
        }
        // Bits 1, 2 and 3 make 2 + 4 + 8 = 14, so each kept index appears.
        assertEquals(14, seen);
    }
}
