package com.telbetix.api.apiservice.models.httpResponses;

import java.util.ArrayList;

/**
 * Response body for update operations; it adds nothing to TelbetixHTTPResponseStandard and only
 * forwards its two constructors.
 */
public class TelbetixHTTPResponsePut extends TelbetixHTTPResponseStandard {

	public TelbetixHTTPResponsePut(ArrayList<TelbetixHTTPResponseMessage> messages){
		super(messages);

	}

	public TelbetixHTTPResponsePut(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType, TelbetixMessageMode mode ) {
		super(gravity, text, fullText, level, responseType, mode);

	}
}
