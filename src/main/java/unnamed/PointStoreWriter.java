/*
 * Saves a list of Point3D values into a named record store, one record per point holding its x, y
 * and z as three big-endian 4-byte ints. The store is opened for the call and closed at its end.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class PointStoreWriter {
	private static RecordStore store;	
	
    public PointStoreWriter() {
    }
    
	private static RecordStore openStore(String name) {
		RecordStore r_store = null;
		try {
			r_store = RecordStore.openRecordStore(name, true);
		} catch (Exception e) {
			r_store = null;
		}		
		return r_store;
	}
	
	private static void closeStore(RecordStore r_store) {
		try {
			r_store.closeRecordStore();
		} catch (Exception e) {
			// closing failures are ignored
		}		
	}

	public static void saveAll(Vector Polyline, String store_name) {
		store = openStore(store_name);
   		int num_points = Polyline.size();
   		ByteArrayOutputStream data_stream = null;
   		DataOutputStream data_output = null;
   		
		try {
			data_stream = new ByteArrayOutputStream();
			data_output = new DataOutputStream(data_stream);
    		
            // Only indices 1 through size minus 3 are written: with 6 points, elements 1, 2 and 3
            // become records; with 3 or fewer points nothing is stored.
            for (int i = 1; i < num_points - 2; i++) {
            	// Resetting reuses one buffer, so each record holds exactly 12 bytes.
            	data_stream.reset();
            	data_output.writeInt(( (Point3D) Polyline.elementAt(i)).pointX);
        		data_output.writeInt(((Point3D) Polyline.elementAt(i)).pointY);
        		data_output.writeInt(((Point3D) Polyline.elementAt(i)).pointZ);
        		data_output.flush();
        		byte data[] = data_stream.toByteArray();
        		store.addRecord(data, 0, data.length);
            } 
		} catch (Exception e) {	
			e.printStackTrace();	
		} finally {
			try {
				data_stream.close();	
				data_output.close();
				
			} catch (IOException e) {		
				e.printStackTrace();
			}
		}	
    	closeStore(store);
    }
	
}
