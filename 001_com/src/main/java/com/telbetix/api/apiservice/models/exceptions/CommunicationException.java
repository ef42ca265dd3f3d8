/*
 * Unchecked exception that carries a TelbetixInternalResponse with it. The one-argument
 * constructor takes the exception's own message from that response's message text. The response
 * stays available through the getter and can be replaced with the setter.
 */
package com.telbetix.api.apiservice.models.exceptions;

import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

public class CommunicationException extends RuntimeException {
	private static final long serialVersionUID = 1L;
    private TelbetixInternalResponse telbetixInternalResponse;

    public CommunicationException() {
    	this.telbetixInternalResponse = new TelbetixInternalResponse();      
        
    }
    
    public CommunicationException(final TelbetixInternalResponse telbetixInternalResponse) {
    	// Reads the response's message before storing it, so a null response makes this
    	// constructor throw NullPointerException.
    	super(telbetixInternalResponse.getMessage().getText());
    	this.telbetixInternalResponse = telbetixInternalResponse;      
        
    }
    
	public TelbetixInternalResponse getTelbetixInternalResponse() {
		return telbetixInternalResponse;
	}

	public void setTelbetixInternalResponse(TelbetixInternalResponse telbetixInternalResponse) {
		this.telbetixInternalResponse = telbetixInternalResponse;
	}
     
    
}
