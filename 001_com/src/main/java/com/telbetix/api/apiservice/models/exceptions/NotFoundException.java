/*
 * Unchecked exception holding a TelbetixInternalResponse, built the same way as the other
 * response-carrying exceptions, with its message taken from the response's message text.
 */
package com.telbetix.api.apiservice.models.exceptions;

import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

public class NotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;
    private TelbetixInternalResponse telbetixInternalResponse;

    /**
     * Leaves the exception's own message null but stores a fresh, empty response, so the getter
     * returns an object until the setter replaces it.
     */
    public NotFoundException() {
    	this.telbetixInternalResponse = new TelbetixInternalResponse();
        
    }
    
    public NotFoundException(final TelbetixInternalResponse telbetixInternalResponse) {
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
