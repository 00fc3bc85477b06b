/*
 * Opens a named RMS record store, creating it when absent, and reads every record back as a
 * Coordinate collected into a Vector. close releases the store and ignores any failure it raises.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreWrapper
{
    private RecordStore store;

    public RecordStoreWrapper(String name) throws Exception
    {
        this.store = RecordStore.openRecordStore (name, true);
    }

    public final void close ()
    {
        try {
            this.store.closeRecordStore();
        }
        catch (Exception ex) {}
    }

    public final Vector readRecords()
    {
        RecordEnumeration enumeration = null;

        Vector list = new Vector();

        try
        {
            // With no filter or comparator, every record is enumerated in an order the
            // implementation chooses, and keepUpdated false means records changed during the loop
            // are not tracked.
            enumeration = store.enumerateRecords(null, null, false);

            while( enumeration.hasNextElement() )
            {
                byte[] rowData = store.getRecord (enumeration.nextRecordId());

                // Each record's bytes become one Coordinate. On any failure, the points read so
                // far are returned.
                list.addElement(new Coordinate(rowData));
            }
        }
        catch ( Exception ex ) { ex.printStackTrace(); }
        finally { if (enumeration != null) enumeration.destroy(); }

        return list;
    }
}
