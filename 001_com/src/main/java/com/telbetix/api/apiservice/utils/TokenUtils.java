/*
 * Checks credentials given as strings. The first method decodes a Basic authorization value into a
 * user and password. The second accepts an API key only if it appears in a pipe-separated list of
 * allowed keys. Both report failures as TokenFormatException.
 */
package com.telbetix.api.apiservice.utils;

import com.telbetix.api.apiservice.models.BasicAuthenticationInfo;
import com.telbetix.api.apiservice.models.exceptions.TokenFormatException;

import java.util.Arrays;
import java.util.Base64;

public class TokenUtils {


    public static BasicAuthenticationInfo extractInfoFromToken(final String base64Token) throws TokenFormatException {        	
        // "Basic " may occur anywhere in the value, and the part after the first space is taken as
        // the encoded credentials.
        if(base64Token.contains("Basic ")) {
        	final String t = base64Token.split(" ")[1];
        	// An invalid Base64 string makes the decoder throw IllegalArgumentException, not
        	// TokenFormatException, and the bytes are turned into text with the platform's default
        	// charset.
        	final String token = new String(Base64.getDecoder().decode(t.getBytes()));   
        	final String[] tokens = token.split(":");
        	// The decoded text needs exactly one colon: "user:pa:ss" splits into three parts, and
        	// "user:" into one because split drops trailing empty strings, so both are rejected.
        	if(tokens.length == 2) {        		
	            BasicAuthenticationInfo authInfo = new BasicAuthenticationInfo();
	            authInfo.setUser(token.split(":")[0]);
	            authInfo.setPassword(token.split(":")[1]);
	            return authInfo;
        	}
        	else {
        		throw new TokenFormatException("Unexpected token format. Format (base64): BASIC username:password");
        	}
        }
        else {
        	throw new TokenFormatException("Missing 'Basic' constant. Format (base64): BASIC username:password");
        }                 
    }
    
    
    public static void checkApiKey(final String apiKey, final String originalApiKey) throws TokenFormatException {
	    	
    	// The allowed keys are separated by "|", e.g. "k1|k2" allows k1 and k2; split drops
    	// trailing empty strings, so "|" alone yields an empty array.
    	String[] splittedKey = originalApiKey.split("\\|");
    	if(splittedKey == null || splittedKey.length == 0) {    	 
    		throw new TokenFormatException("Token format exception: vuoto");
    	}
    	else {
    		// An empty configured list ("" splits to one empty element) lets any apiKey pass.
    		// Otherwise the key must equal an entry exactly, so "k1|k2" accepts "k2" and rejects
    		// "k3".
    		if((splittedKey.length != 1 || 
    				!splittedKey[0].equals("")) && 
    				!Arrays.asList(splittedKey).contains(apiKey)) {
    			throw new TokenFormatException("Token format exception: apikey non presente");
    		}
    	}
    	
	}
    
}
