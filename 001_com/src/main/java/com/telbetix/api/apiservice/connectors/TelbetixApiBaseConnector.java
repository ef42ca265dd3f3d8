/*
 * Holds the state shared by the connectors: a logger, the connector name, and lazily cached lists
 * of actions and entities. Subclasses override fetchActionList and fetchEntityList, and the
 * getters call them only while the cached list is null, so setting a list to null forces a reload
 * on the next get. getNotImplementedResponse gives connectors a common reply for operations they
 * do not support.
 */
package com.telbetix.api.apiservice.connectors;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of all Telbetix API connectors.
 * Contains attributes, getters and setters common to all the connectors.
 * 
 */
public class TelbetixApiBaseConnector {

	/**
	 * The logger is named after TelbetixApiConfig, not the connector class, so all connectors log
	 * under one name.
	 */
	protected final Logger LOGGER = LoggerFactory.getLogger(TelbetixApiConfig.class);
	private List<APIEntity> apiEntities;
	private List<Action> actions;
	/**
	 * Package-private and set by each subclass constructor; subclasses such as KokosConnector also
	 * use it to select their properties.
	 */
	String connectorName;
			
	
	public List<APIEntity> fetchEntityList() {
		List<APIEntity> apiEntities = new ArrayList<APIEntity>();
		return apiEntities;
	}

	/**
	 * Default for connectors without actions; getActions caches this empty list just as it would a
	 * loaded one.
	 */
	public List<Action> fetchActionList() {
		List<Action> list = new ArrayList<Action>();
		return list;
	}    
	
	public List<Action> getActions() {
		// The cache is not synchronized, so concurrent first calls may each run fetchActionList.
		if(actions == null) {
			actions = fetchActionList();
		}
		return actions;
	}

	public void setActions(List<Action> actions) {
		this.actions = actions;
	}
	
    public List<APIEntity> getApiEntities() {    	
		if(apiEntities == null) {
			apiEntities = fetchEntityList();
		}
		return apiEntities;   		
	}
    
    public void setApiEntities(List<APIEntity> apiEntities) {    	
		this.apiEntities = apiEntities;
	}
        
    public TelbetixInternalResponse getNotImplementedResponse() {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		connResp.setJsonResponse(ConversionUtils.stringToJson("{\"Errore\":Metodo non implementato}"));
		// Connectors return this for operations they do not support, for example KokosConnector's
		// entity queries.
		connResp.setStatus(Response.Status.NOT_IMPLEMENTED);
		return connResp;
	}
}
