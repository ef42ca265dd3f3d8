/*
 * Pre-processing step for an action, with two entry points: one from a servlet request and a
 * sorted variable map, one from a PreTransformerContext.
 */
package com.telbetix.api.apiservice.models.actions;

import com.telbetix.api.apiservice.models.actions.pre.PreTransformerContext;

import java.util.TreeMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public interface TransformerInterfacePre {

	public abstract String pre(HttpServletRequest aRequest, HttpServlet aConnector, TreeMap<String, String> aVarListFromRequest);

	public abstract String pre(PreTransformerContext preTransformerContext);
}
