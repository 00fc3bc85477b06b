package unnamed;

//	A simple helper class to store time in hh:mm:ss format
public final class TimeOfDay {
	
	//	Time components
	private short seconds;
	private short minutes;
	private short hours;
	
	//	Constructor – parses string in format hhmmss
	public TimeOfDay(String input){
		// Convert string to int
		int value = (int)Double.parseDouble(input);
		
		// Extract seconds, minutes, hours using arithmetic
		this.seconds = (short)(value % 100);
		value /= 100;
		this.minutes = (short)(value % 100);
		value /= 100;
		this.hours = (short)(value);
		
		//	Shift the GPS hour to local time, past midnight too: 21 gives 0
		hours = (short)((hours + 3) % 24);
	}
	
	//	Constructor – from a number of seconds
	public TimeOfDay(int i){
		// For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
		hours = (short)(i / 3600);
		minutes = (short)(i / 60 -(hours * 60));
		seconds = (short)(i-(hours * 3600 + minutes * 60));
	}
	
	//	Copy constructor
	public TimeOfDay(TimeOfDay copy){
		this.hours = copy.hours;
		this.minutes = copy.minutes;
		this.seconds = copy.seconds;
	}
	
	//	Default constructor
	public TimeOfDay(){
		seconds = 0;
		minutes = 0;
		hours = 0;
	}
	
	//	Converts a single-digit number to two-digit string
	private static String twoDigits(short num){
		// Pads only 0 to 9, so each part prints as two digits.
		if( num < 10){
			return "0" + num;
		}
		else{
			return num + "";
		}
	}
	
	//	Returns the time in hh:mm:ss format
	public final String toString(){
		return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds);
	}
}
