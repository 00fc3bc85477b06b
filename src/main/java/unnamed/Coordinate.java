package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Mutable holder for one position, with public fields.
 */
public final class Coordinate {
	
	// Latitude, Longitude, Altitude
	public double latitude, longitude, altitude;
	
	//	Default constructor – initializes to zero values
	public Coordinate(){
		this.latitude = 0;
		this.longitude = 0;
		this.altitude = 0;
	}
	
	//	Constructor with latitude, longitude, and altitude values
	public Coordinate(double yCoord, double xCoord, double zCoord){
		// Arguments come in the order latitude, longitude, altitude.
		this.latitude = yCoord;
		this.longitude = xCoord;
		this.altitude = zCoord;
	}
	
	//	Copy constructor – clones values from another Coordinate
	public Coordinate(Coordinate copy){
		this.latitude = copy.latitude;
		this.longitude = copy.longitude;
		this.altitude = copy.altitude;
	}
	
	//	Constructor from byte array
	public Coordinate(byte[] bytes){	
		// The bytes hold three doubles in the order latitude, longitude, altitude. A read failure
		// is only printed, and fields not yet read keep 0.
		ByteArrayInputStream bais = null;
		DataInputReader dis = null;
		try{
			bais = new ByteArrayInputStream(bytes);
			dis = new DataInputReader(bais);
			//	Read coordinate components
			this.latitude = dis.readDouble();
			this.longitude = dis.readDouble();
			this.altitude = dis.readDouble();
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
		finally{
			try{
				bais.close();
				dis.close();
			}
			catch (IOException ex1) {
				ex1.printStackTrace();
			}
		}
	}
}
