/*
 * Response body for delete operations that adds nothing to TelbetixHTTPResponseStandard; it only
 * forwards either a ready message list or the fields of one message.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

public class TelbetixHTTPResponseDelete extends TelbetixHTTPResponseStandard {

	public TelbetixHTTPResponseDelete(ArrayList<TelbetixHTTPResponseMessage> messages) {
		super(messages);

	}
	
	public TelbetixHTTPResponseDelete(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType, TelbetixMessageMode mode ) {
		super(gravity, text, fullText, level, responseType, mode);

	}
	
}
