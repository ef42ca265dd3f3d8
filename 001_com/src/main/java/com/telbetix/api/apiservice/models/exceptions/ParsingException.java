/*
 * Unchecked exception that ConversionUtils and ResponseUtils throw when parsing or writing fails.
 * It carries a TelbetixInternalResponse and takes its message text from that response.
 */
package com.telbetix.api.apiservice.models.exceptions;

import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

public class ParsingException extends RuntimeException {
	private static final long serialVersionUID = 1L;
    private TelbetixInternalResponse telbetixInternalResponse;

    public ParsingException() {
    	this.telbetixInternalResponse = new TelbetixInternalResponse();
        
    }
    
    /**
     * The message is read from the response here, so a null argument throws NullPointerException
     * instead of a ParsingException.
     */
    public ParsingException(final TelbetixInternalResponse telbetixInternalResponse) {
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
