package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps StringRecord-encoded strings in one record store.
 */
public final class HistoryStore {
	
	private RecordStore store;
	
    /**
     * Open the store with the given name. Create it if it
     * doesn't already exist.
     */
    public HistoryStore(String storeName) throws Exception {
        store = RecordStore.openRecordStore(storeName, true);
    }

    /**
     * Add this record if it is different to the latest
     * record stored. In other words won't add duplicate
     * records.
     */
    public final void addIfChanged(StringRecord record) throws Exception {
		
	    // Get the latest record
	    StringRecord latest = getLatest();
	    // Compares only against the newest record, so an older duplicate can still be added. On an
	    // empty store the latest text is "", so an empty string is never added.
	    if (latest.text.compareTo(record.text) != 0) {
	        byte[] encodedRecord = record.encode();
	        store.addRecord(encodedRecord, 0, encodedRecord.length);
	    }
		
	}

    /**
     * Get the latest record.
     * @return StringRecord
     */
	public final StringRecord getLatest() {
		StringRecord record = null;
		int lastRecordID;
		
		try {
			// IDs start at 1 and rise by one, so the newest record has the highest ID still in
			// the store; after a deletion that is no longer the count.
			lastRecordID = 0;
			RecordEnumeration re = store.enumerateRecords(null, null, false);
			while (re.hasNextElement()) lastRecordID = Math.max(lastRecordID, re.nextRecordId());
			re.destroy();
			
			if (lastRecordID > 0) {	    
				byte[] recordBuffer = store.getRecord(lastRecordID);
				record = new StringRecord(recordBuffer);
			} else {
				record = new StringRecord();
			}
			
		} catch (Exception e) {	
			e.printStackTrace();
		}
		
		// Null if the store could not be read.
		return record;
	}

	public final Vector getAll() {

		RecordEnumeration re = null;
		byte[] recordBuffer;
		Vector myVector = new Vector();	
				
		try {
			// With no comparator, the enumeration order is not guaranteed.
			re = store.enumerateRecords(null, null, false);
			re.rebuild();
			
			while (re.hasNextElement()) {
				int recID = re.nextRecordId();
				recordBuffer = store.getRecord(recID);	
				myVector.addElement(new String(recordBuffer));
			}
		} catch (Exception e) {	
			e.printStackTrace();		
		}		
		finally {
			// Releases the enumeration even after an error.
			if (re != null)
				re.destroy();
		}
		
		return myVector;
	}
	
    /**
     * Get the text of an individual record.
     * @return String of record text.
     */
	private String readRecordText(int i) {
		String recordText = new String();
				
		try {			
			byte[] recordBuffer = store.getRecord(i);
			recordText = new String(recordBuffer);			
		} catch (Exception e) {	
			e.printStackTrace();
		}
		
		return recordText; // returns empty string on error
	}
	
	/**
     * Close the RecordStore
     */
    public final void close() {
        try {
		    store.closeRecordStore();
		} catch (Exception e) {/*ignore*/}
    }

    /**
     * Deletes at most one record, the first in enumeration order whose trimmed text equals text.
     * Errors are ignored.
     */
    public final void removeByText(String text) {
    	
    	RecordEnumeration re = null;
    	boolean foundIt = false;
    	
    	try {
    		re = store.enumerateRecords(null, null, false);
		    re.rebuild();
		    
		    
		    while (re.hasNextElement() && !foundIt) {
		      int recID = re.nextRecordId();
		      String strg = readRecordText(recID).trim();
	
		      if (strg.compareTo(text) == 0) {
		    	  store.deleteRecord(recID);
		    	  foundIt = true;		    	  
		      }
		    }
    	} catch (Exception e) {/*ignore*/}
    	finally {
    		if (re != null)
    			re.destroy();
    	}
    }    
}
