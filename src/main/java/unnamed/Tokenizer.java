package unnamed;

/**
 * Splits a string on any character in the delimiter set and consumes it one token at a time. Once
 * the last token is returned, the text is null, and a further call throws NullPointerException.
 */
public final class Tokenizer {
	
	//	Remaining text to be tokenized
	private String _str;
	
	//	Delimiters used for tokenizing
	private String _delimiters;
	
	//	Constructor – stores the string and delimiters for later tokenizing
	public Tokenizer(String str, String delim){
		_str = str;
		_delimiters = delim;
	}
	
	//	Returns the next token; the remaining string becomes null after the last one
	public final String nextToken(){
		
		//	Extract the next token up to the delimiter
		String next = _str.substring(0, findNextDelimiter());
		
		//	Update the string to remove the extracted token and delimiter
		if(!next.equals(_str)){
			// For example, "a,b;c" with delimiters ",;" returns "a" and leaves "b;c".
			_str = _str.substring(findNextDelimiter() + 1);
		}
		else{
			_str = null;
		}
		
		return next;
	}
	
	//	Finds the index of the next delimiter, or the string length if there is none
	private int findNextDelimiter(){
		// Starting at the string length means that, with no delimiter present, the whole remaining
		// text is the token.
		int minIdx = _str.length();
		int idx = 0;
		for(int i = 0; i < _delimiters.length(); i++){
			idx = _str.indexOf(_delimiters.charAt(i));
			
			if(idx != -1){
				
				if(minIdx != -1){
					minIdx = Math.min(minIdx, idx);
				}
				else{
					minIdx = idx;
				}
			}
		}
		return minIdx;
	}
}
