/*
 * Response body for read operations: the inherited message list plus a payload of any type. Each
 * constructor either adopts a message list or wraps one message built from its fields. The
 * overloads without a payload, or with a JAX-RS status, delegate to the full constructor.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

import javax.ws.rs.core.Response;

public class TelbetixHTTPResponseGet extends TelbetixHTTPResponse {
	/**
	 * Left as an untyped Object, so whatever is stored here is what gets serialized.
	 */
	private Object payload ;

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}
	
	public TelbetixHTTPResponseGet(ArrayList<TelbetixHTTPResponseMessage> messages, Object payload){
		this.setMessages(messages);
		this.payload = payload;
	}
	
	public TelbetixHTTPResponseGet(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType, TelbetixMessageMode mode ) {	
		// Delegates with a null payload, so a message-only response still comes out as this type.
		this(gravity,  text,  fullText,  level,  responseType,  mode, null);
	}
	
	public TelbetixHTTPResponseGet(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType, TelbetixMessageMode mode , Object payload) {
		this.setMessages(new ArrayList<TelbetixHTTPResponseMessage>());
		TelbetixHTTPResponseMessage message = new TelbetixHTTPResponseMessage(gravity,text,fullText,level,responseType,mode);
		this.getMessages().add(message);
		this.payload = payload;
	}
	
	/**
	 * Converts the status to its integer code, e.g. Response.Status.OK becomes 200, before
	 * delegating.
	 */
	public TelbetixHTTPResponseGet(TelbetixHttpGravity gravity, String text, String fullText, int level, Response.Status responseType, TelbetixMessageMode mode , Object payload) {
		this(gravity,  text,  fullText,  level,  responseType.getStatusCode(),  mode, payload);
	}

}
