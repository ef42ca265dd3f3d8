package com.telbetix.api.apiservice.utils;

public class FunUtils {

	
	/**
	 * This functions returns the value of a specific parameter for a TelbetixApi Fun string
	 * @param expression example:  rtvfld([in=cod(d):x:10; out=p1"],[in=cod(d):x:10; out=p2"])
	 * @param key example: in (in bracket)
	 * @return the text between the brackets following the key, or null if the key is missing or they are not closed
	 */
	public static String getValueOfSpecificKeyValueBetweenBrackets(String expression, String key) {
		
		// Skips the key and the one character after it, which is taken to be the opening bracket;
		// only the first match of the key is used.
		int keyIndex = expression.indexOf(key);
		if (keyIndex == -1) {
			return null;
		}
		expression = expression.substring(keyIndex + key.length() + 1);
		
		// Starts at 1 because that opening bracket has already been skipped; the value ends where
		// the count returns to 0.
		int bracketsCount = 1;
		String value = "";
		for (Character c : expression.toCharArray()) {
			
			if (c.equals('(')) {
				//new increase the number of bracket in order to get the right value for the current key and filter any sub key
				bracketsCount = bracketsCount + 1;
			}
			
			if (c.equals(')')) {
				//new decrement the number of bracket in order to get the right value for the current key and filter any sub key
				bracketsCount = bracketsCount - 1;
			}
			
			if (bracketsCount == 0) {
				return value;
			}
			else {
				value = value + c;
			}
			
		}
		
		
		// Reached when the closing bracket never comes, for example "in(a(b)" gives null.
		return null;
		
		
	}
	
	//For adding the sessionId in the Fun Value
	public static String addSessionId(String fun, String sessionId) {
		
		// Wraps the id, so "42" becomes "TKN(42)".
		sessionId = "TKN(" + sessionId + ")";
	
        // Cerca la posizione di "SS(" nella stringa
        int index = fun.indexOf("SS(");

        if (index != -1) {
            // Inserisce "TKN(...)" dopo "SS(" e uno spazio
            String result = fun.substring(0, index + 3) + sessionId + " " + fun.substring(index + 3);
            return result;
        } else {
        	
        	// Without an SS section one is appended: "F(...)" becomes "F(...) SS(TKN(42))".
        	fun = fun + " SS(" + sessionId + ")";
        	
            return fun;
        }    
	}

}
