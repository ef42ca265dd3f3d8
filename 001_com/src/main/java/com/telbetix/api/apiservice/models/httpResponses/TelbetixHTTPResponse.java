/*
 * Base body for API responses: a replaceable list of TelbetixHTTPResponseMessage entries, empty at
 * first, plus the gravity and mode enums that each message uses.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;
import java.util.List;

public class TelbetixHTTPResponse {
	
	public enum TelbetixHttpGravity {INFO, WARN, ERROR}
	public enum TelbetixMessageMode {TN, PM, PN, HH}
	
	private List<TelbetixHTTPResponseMessage> messages = new ArrayList<>();

	public List<TelbetixHTTPResponseMessage> getMessages() {
		return messages;
	}

	public void setMessages(List<TelbetixHTTPResponseMessage> messages) {
		this.messages = messages;
	}
	
	
	
}
