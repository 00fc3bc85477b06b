package unnamed;

/**
 * Calendar date held as day, month and two-digit year.
 */
public final class DateStamp {
	
	//	Date components
	private short day = 0;
	private short month = 0;
	private short year = 0;
	
	//	Constructor – parses input string in format ddmmyy
	public DateStamp(String dateString){
		// Convert string to integer
		int numericValue = Integer.parseInt(dateString);
		
		// Extract components using basic arithmetic
		year = (short)(numericValue % 100);
		// Digits are read from the right. For example, "250398" gives year 98, month 3 and day 25.
		// A leading zero is lost in parsing but does not matter, so "050398" gives day 5.
		// Non-digit input throws NumberFormatException.
		numericValue /= 100;
		month = (short)(numericValue % 100);
		numericValue /= 100;
		day = (short)(numericValue);
	}
	
	//	Copy constructor
	public DateStamp(DateStamp copy){
		this.year = copy.year;
		this.month = copy.month;
		this.day = copy.day;
	}
	
	//	Default constructor
	public DateStamp(){
		day = 0;
		month = 0;
		year = 0;
	}
	
	//	Converts a short to a two-digit string
	private static String twoDigits(short num){
		// Pads only 0 to 9, so every part prints as two digits.
		if(num < 10){
			return "0" + num;
		}
		else{
			return num + "";
		}
	}
	
	//	Returns the date in dd.mm.yy format
	public final String toString(){
		return twoDigits(day) + "." + twoDigits(month) + "." + twoDigits(year);
	}
	
	//	Returns the date in ddmmyy format
	public final String toCompactString(){
		return twoDigits(day) + twoDigits(month) + twoDigits(year);
	}
}
