/*
 * Serializes any object to JSON with Gson and writes it as the body of a servlet response.
 */
package com.telbetix.api.apiservice.utils;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

public class ResponseUtils {

	public static  void writeJsonResponse(Object response, HttpServletResponse servletResponse)  {
	    try {
	    	Gson gson = new Gson();
	        String json = gson.toJson(response);
	        // The content type is set before getWriter so that it applies to the body written
	        // next.
	        servletResponse.setContentType("application/json");
	        servletResponse.getWriter().write(json);
	    } catch (IOException e) {
	        e.printStackTrace();
            // A failed write is printed and then thrown again as a ParsingException whose message
            // is the IOException's message.
            throw new ParsingException(new TelbetixInternalResponse(e.getMessage(), null));
	    }
	}

}
