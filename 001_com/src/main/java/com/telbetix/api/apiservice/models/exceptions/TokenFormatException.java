/*
 * Checked exception that TokenUtils throws when a Basic authorization value or an API key fails
 * its checks; each constructor only forwards a message and/or cause to Exception.
 */
package com.telbetix.api.apiservice.models.exceptions;

public class TokenFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	
    public TokenFormatException(final String message, final Exception jse) {
        super(message, jse);
    }

    public TokenFormatException(final Exception jse) {
        super(jse);
    }

    public TokenFormatException(final String message) {
        super(message);
    }
    
    public TokenFormatException() {
        super();
    }

}
