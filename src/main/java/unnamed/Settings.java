package unnamed;

/**
 * Every setting is stored as a string. The no-argument constructor supplies the defaults.
 */
public final class Settings {
	
	//	Storage folder
	public String folder;
	
	public String scaleFactor;
	
	public String stepCount;
	
	public String intervalSeconds;
	
	//	Default constructor – sets default values
	public Settings(){
		folder = "E:/";
		scaleFactor = "70";
		stepCount = "1";
		intervalSeconds = "3600";
	}
	
	//	Constructor – initialize from given values
	public Settings(String sFolder, String sF, String sC, String iS){
		// The arguments come in the order folder, scale, step count, interval, which is not the
		// assignment order.
		this.folder = sFolder;
		this.scaleFactor = sF;
		this.intervalSeconds = iS;
		this.stepCount = sC;
	}
}
