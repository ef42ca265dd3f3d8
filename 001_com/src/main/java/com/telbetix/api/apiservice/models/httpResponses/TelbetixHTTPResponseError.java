/*
 * Error response body that either adopts a given message list or builds a one-element list from
 * the fields of a single message.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

import javax.ws.rs.core.Response;

public class TelbetixHTTPResponseError extends TelbetixHTTPResponse {

	/**
	 * Keeps the caller's list itself, so later changes to that list show up in this response.
	 */
	public TelbetixHTTPResponseError(ArrayList<TelbetixHTTPResponseMessage> messages){
		this.setMessages(messages);
	}
	
	public TelbetixHTTPResponseError(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType, TelbetixMessageMode mode ) {
		this.setMessages(new ArrayList<TelbetixHTTPResponseMessage>());
		TelbetixHTTPResponseMessage message = new TelbetixHTTPResponseMessage(gravity,text,fullText,level,responseType,mode);
		this.getMessages().add(message);
	}
	
	/**
	 * Stores the numeric code of the JAX-RS status as responseType, for example
	 * Response.Status.NOT_FOUND becomes 404.
	 */
	public TelbetixHTTPResponseError(TelbetixHttpGravity gravity, String text, String fullText, int level, Response.Status responseType, TelbetixMessageMode mode ) {
		this(gravity, text, fullText, level, responseType.getStatusCode(), mode);
	}
	
}
