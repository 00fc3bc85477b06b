/*
 * Holds one string and converts it to and from the byte form kept in record stores. encode writes
 * the text with DataOutputStream.writeUTF, a two-byte length followed by modified UTF-8, and the
 * byte-array constructor reads it back with readUTF. saveRecord writes the same form straight into
 * a named store, opening and closing it on each call.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public final class StringRecord {
	public String text;
	/**
	 * Shared by every saveRecord call; it holds only the store opened by the latest call.
	 */
	private static RecordStore store;
    /**
     * Create an empty StringRecord.
     */
    public StringRecord() {
        text = "";
    }

    /**
     * Create a StringRecord object using the given string.
     */
    public StringRecord(String text) {
        this.text = text;
    }

    /**
     * Create a StringRecord from an array of bytes that contain
     * a decodable record.
     */
    public StringRecord(byte[] recordBytes) {
        // If decoding throws, the error is printed and text keeps its default of null rather than
        // an empty string.
        decode(recordBytes);
    }

    private void decode(byte[] recordBytes) {
		ByteArrayInputStream input_stream = null;
		DataInputReader input = null;
		
		try {
			input_stream = new ByteArrayInputStream(recordBytes);
			input = new DataInputReader(input_stream);			
			text = input.readUTF();						
		} catch (IOException e) {	
			e.printStackTrace();
		} finally {
			try {
				input_stream.close();
				input.close();	
			} catch (IOException e) {		
				e.printStackTrace();
			}
		}
	}
    
    /**
     * Encode this record into a byte array.
     * 
     * @return byte[]
     */
    public final byte[] encode() {
		byte data[] = null;
		ByteArrayOutputStream data_stream = null;
		DataOutputStream data_output = null;
		
		try {
			data_stream = new ByteArrayOutputStream();
			data_output = new DataOutputStream(data_stream);
			// For example, "abc" encodes to 5 bytes: a length of 3 followed by the three
			// characters.
			data_output.writeUTF(text);
			data = data_stream.toByteArray();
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
		// Null if writeUTF failed, for instance when the encoded text would exceed 65535 bytes.
		return data;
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
	
	public static void saveRecord(String text, String store_name) {
		ByteArrayOutputStream data_stream = null;
		DataOutputStream data_output = null;
		byte data[] = null;
		// When the store can't be opened, openStore returns null and the write below fails inside
		// the try, where the error is only printed.
		store = openStore(store_name);
		
		
		try {
			data_stream = new ByteArrayOutputStream();
			data_stream.reset();
			data_output = new DataOutputStream(data_stream);
			data_output.flush();
			data_output.writeUTF(text);
			data = data_stream.toByteArray();
			store.addRecord(data, 0, data.length);	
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
