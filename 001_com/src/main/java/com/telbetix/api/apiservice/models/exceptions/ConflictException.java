package com.telbetix.api.apiservice.models.exceptions;

import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

/**
 * Carries a TelbetixInternalResponse describing a conflict. The no-argument form supplies an empty
 * response, so the getter is non-null unless null is passed in or set.
 */
public class ConflictException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private TelbetixInternalResponse telbetixInternalResponse;

	public ConflictException() {
		this.telbetixInternalResponse = new TelbetixInternalResponse();
	}

	public ConflictException(TelbetixInternalResponse telbetixInternalResponse) {
		this.telbetixInternalResponse = telbetixInternalResponse;
	}

	public TelbetixInternalResponse getTelbetixInternalResponse() {
		return this.telbetixInternalResponse;
	}

	public void setTelbetixInternalResponse(TelbetixInternalResponse telbetixInternalResponse) {
		this.telbetixInternalResponse = telbetixInternalResponse;
	}
}
