/*
 * Post-processing step for an action: takes its output text and returns the transformed text.
 */
package com.telbetix.api.apiservice.models.actions;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

public interface TransformerInterfacePost {

	public String post(String aInputString, HttpServletResponse aResponse, HttpServlet aConnector);

}
