/*
 * Shared parent for the delete, post and put bodies. It either keeps a caller's message list as
 * given or starts a new list holding one message built from its fields.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

public class TelbetixHTTPResponseStandard extends TelbetixHTTPResponse {

	public TelbetixHTTPResponseStandard(ArrayList<TelbetixHTTPResponseMessage> messages){
		this.setMessages(messages);
	}

	public TelbetixHTTPResponseStandard(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType, TelbetixMessageMode mode ) {
		// A fresh list is created so that the single-message constructor never appends to a list
		// shared with another response.
		this.setMessages(new ArrayList<TelbetixHTTPResponseMessage>());
		TelbetixHTTPResponseMessage message = new TelbetixHTTPResponseMessage(gravity,text,fullText,level,responseType,mode);
		this.getMessages().add(message);
	}
}
