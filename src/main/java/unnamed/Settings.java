package unnamed;

/**
 * Every setting is stored as a string. The no-argument constructor supplies the defaults.
 */
public final class Settings {
	
	//	Storage folder
	public String folder;
	
	public String weight;
	
	public String pointInterval;
	
	public String pointLimit;
	
	//	Default constructor – sets default values
	public Settings(){
		folder = "E:/";
		weight = "70";
		pointInterval = "1";
		pointLimit = "3600";
	}
	
	//	Constructor – initialize from given values
	public Settings(String folder, String weight, String pointInterval, String pointLimit){
		// The arguments come in the order folder, weight, points interval, points drawn, which is
		// not the assignment order.
		this.folder = folder;
		this.weight = weight;
		this.pointLimit = pointLimit;
		this.pointInterval = pointInterval;
	}
}
