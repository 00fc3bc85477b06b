/*
 * Appends a list of coordinates to a named RMS record store, one record per coordinate. Each
 * record holds latitude, longitude and altitude as three big-endian doubles, 24 bytes in all.
 * saveRecords opens the store, creating it if missing, writes the elements in Vector order and
 * closes it. openStore and closeStore swallow their own exceptions.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class RecordStoreWriter{
  
  /**
   * Holds the store opened by the latest saveRecords call.
   */
  private static RecordStore store;
  
  public RecordStoreWriter(){
  }
  
  private static RecordStore openStore(String name) {
    try {
      // The true argument creates the store if absent; on failure null is returned, and the first
      // addRecord then throws into saveRecords' catch.
      return RecordStore.openRecordStore(name, true);
    } catch (Exception e) {
      return null;
    }
  }
  
  private static void closeStore(RecordStore store) {
    try {
      store.closeRecordStore();
    } catch (Exception e) {
      
    }
  }

  public static void saveRecords (Vector v, String name) {
    int size = v.size();
    ByteArrayOutputStream bos = null;
    DataOutputStream dos = null;
    try  {
      store = openStore(name);
      bos = new ByteArrayOutputStream();
      dos = new DataOutputStream(bos);

      for (int i=0; i<size; i++)  {
        // Reset so each record holds only this coordinate's 24 bytes and not the earlier ones.
        bos.reset();
        dos.writeDouble(((Coordinate) v.elementAt(i)).latitude);
        dos.writeDouble(((Coordinate) v.elementAt(i)).longitude);
        dos.writeDouble(((Coordinate) v.elementAt(i)).altitude);
        dos.flush();
        byte[] rec = bos.toByteArray();
        // addRecord appends, so records from earlier saves under the same name stay in the store.
        store.addRecord(rec, 0, rec.length);
      }
      
     closeStore(store);
    }  
    catch (Exception ee)  {   
      ee.printStackTrace();
      closeStore(store);
    }
    finally{
      try  {
        bos.close();
        dos.close();
      } 
      catch (IOException io)  {   
        io.printStackTrace();
      }  
    }    
  }
}
