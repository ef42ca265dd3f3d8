package com.telbetix.api.apiservice.models.httpResponses;

import javax.ws.rs.core.Response;

import org.json.JSONObject;

/**
 * What a connector hands back to the resources: the JSON answer, the HTTP status, and the message
 * and operation that the exception mappers report.
 */
public class TelbetixInternalResponse {

	private JSONObject jsonResponse;
	/**
	 * Zero until one of the setters is called.
	 */
	private int status;
	private String operation;
	/**
	 * Created up front so that setMessage always has a message to write into; setFullMessage can
	 * still replace it.
	 */
	private TelbetixHTTPResponseMessage message = new TelbetixHTTPResponseMessage();

	public TelbetixInternalResponse() {

	}

	public TelbetixInternalResponse(String message, String operation) {
		setMessage(message);
		this.operation = operation;
	}

	public JSONObject getJsonResponse() {
		return jsonResponse;
	}

	public void setJsonResponse(JSONObject jsonResponse) {
		this.jsonResponse = jsonResponse;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Only the numeric code is kept: NOT_FOUND is stored as 404.
	 */
	public void setStatus(Response.Status status) {
		this.status = status.getStatusCode();
	}

	public String getOperation() {
		return operation;
	}

	public TelbetixHTTPResponseMessage getMessage() {
		return message;
	}

	public void setMessage(String text) {
		message.setText(text);
	}

	public void setFullMessage(TelbetixHTTPResponseMessage message) {
		this.message = message;
	}
}
