/*
 * Wraps one RMS record store: the constructor opens it by name, creating it when absent;
 * readAllRecords decodes every record into a Point3D; close releases the store.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordStoreManager {
	
	private RecordStore recordStore;
	
	public RecordStoreManager(String recordStoreName) throws Exception{
		recordStore = RecordStore.openRecordStore(recordStoreName, true);
	}
	
	//	Closes the record store and suppresses any exceptions
	public final void close() {
		try {
			recordStore.closeRecordStore();
		}
		catch (Exception ex) {
		}
	}
	
	//	Reads and returns all saved records from the store
	public final Vector readAllRecords(){
		RecordEnumeration recordEnum = null;
		Vector allRecords = new Vector();
		try {
			recordEnum = recordStore.enumerateRecords(null, null, false);
			// With no filter or comparator the enumeration covers all records, in an order RMS
			// leaves undefined.
			recordEnum.rebuild();
			while(recordEnum.hasNextElement()){
				int currentRecID = recordEnum.nextRecordId();
				byte[] data = recordStore.getRecord(currentRecID);
				allRecords.addElement(new Point3D(data));
			}
		}
		catch (Exception ex) {
			// A failure ends the loop, so the caller gets the records read before it.
			ex.printStackTrace();
		}
		finally{
			if(recordEnum != null){
				recordEnum.destroy();
			}
		}
		return allRecords;
	}
}
