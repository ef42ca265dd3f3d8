/*
 * Mutable bean for one message inside a response body. It holds a gravity, a short text, a full
 * text, a numeric level, a numeric response type and a mode. It is built either empty and filled
 * through setters, or all at once with the six-argument constructor.
 */
package com.telbetix.api.apiservice.models.httpResponses;

import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse.TelbetixHttpGravity;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse.TelbetixMessageMode;

public  class TelbetixHTTPResponseMessage {
	private TelbetixHttpGravity gravity;
	private String text;
	private String fullText;
	/**
	 * TelbetixConnectorUtils sets this to 50 for every message it converts.
	 */
	private int level;
	/**
	 * Callers shown fill this with an HTTP status code, e.g. HttpServletResponse.SC_OK (200), or a
	 * Response.Status converted to its integer code.
	 */
	private int responseType;
	private TelbetixMessageMode mode ;

	/**
	 * Leaves the reference fields null, and level and responseType 0.
	 */
	public TelbetixHTTPResponseMessage() {
		
	}
	
	public TelbetixHTTPResponseMessage(TelbetixHttpGravity gravity, String text, String fullText, int level, int responseType, TelbetixMessageMode mode )  {
		this.gravity = gravity;
		this.text = text;
		this.fullText = fullText;
		this.level = level;
		this.responseType = responseType;
		this.mode = mode;
	}
	public TelbetixHttpGravity getGravity() {
		return gravity;
	}
	public void setGravity(TelbetixHttpGravity gravity) {
		this.gravity = gravity;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getFullText() {
		return fullText;
	}
	public void setFullText(String fullText) {
		this.fullText = fullText;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getResponseType() {
		return responseType;
	}
	public void setResponseType(int type) {
		this.responseType = type;
	}
	public TelbetixMessageMode getMode() {
		return mode;
	}
	public void setMode(TelbetixMessageMode mode) {
		this.mode = mode;
	}
	
	
}
