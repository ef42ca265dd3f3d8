/*
 * Static converters between XML, JSON text, org.json objects and plain Java objects, plus a JSON
 * validity test. Each converter catches any failure and throws a ParsingException whose message
 * names the method and the cause.
 */
package com.telbetix.api.apiservice.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.json.XML;

public class ConversionUtils {
	
	public static JSONObject xmlToJson(String vXml)  {
		JSONObject vRet  = null;
		
		try {
			// Passing true keeps every value as a string, so an element holding 007 stays "007"
			// instead of becoming the number 7.
			vRet = XML.toJSONObject(vXml, true);
	

 
		} catch (Exception e)
        {
			// The whole input XML is placed in the error message, so large inputs produce long
			// messages.
			String msg = "xmlToJson: vXml -> " + vXml  +  " Error: ->  " + e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));

        }
		return vRet;
	}
	
	public static Object jsonToObject(String vRet)  {
		Object retObj = null;
		
		try {
			// A failure inside jsonObjectToObject is already a ParsingException; the catch below
			// wraps it again, adding its own prefix before the inner message.
			retObj = jsonObjectToObject(vRet);
			
		} catch (Exception e) {
			String msg = "jsonToObject: error: -> " + e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));

		}
		
		return retObj;
		
	}
	
	public static Object jsonToObject(JSONObject vRet)  {
		// String.valueOf turns a null JSONObject into "null", which Jackson reads as JSON null, so
		// a null argument returns null instead of failing.
		return jsonToObject(String.valueOf(vRet));
	}
	
	public static Object jsonObjectToObject(String vRet)  {
		Object retObj = null;
		
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			// Reading into Object.class gives Maps for objects, Lists for arrays, and plain
			// strings, numbers or booleans for scalars.
			retObj = objectMapper.readValue(vRet, Object.class);
		} catch (Exception e) {
			
			String msg = "jsonObjectToObject: error: -> " + e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));

		}
		
		return retObj;
		
	}
	
	public static JSONObject stringToJson(String jsonString)  {
		JSONObject jsonObject = new JSONObject();
		
		try {
			// A null jsonString fails at toString, and the catch turns that failure into a
			// ParsingException.
			jsonObject = new JSONObject(jsonString.toString());
		} catch (Exception e) {
			jsonObject = null;
			String msg = "stringToJson: error: -> " + e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));

		}
				
		return jsonObject;
		
	}
	
	public static boolean isValidJson(String value) {
		ObjectMapper mapper = new ObjectMapper();
		// isNumeric accepts only digits, so "42" returns false, while "-5" and "4.2" reach the
		// parser and return true.
		if (StringUtils.isNumeric(value)) return false;
		try {
			mapper.readTree(value);
			return true;
		} catch (IOException e) {
			return false;
		}

	}
	
}
