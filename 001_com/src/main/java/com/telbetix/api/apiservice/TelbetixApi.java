/*
 * Holds the injected connectors and the version and connector-name constants shared by the service
 * classes that extend it. It also supplies connector lookup by name, and getClass, which turns an
 * entity alias into its entity code after checking that the entity allows the requested HTTP
 * method.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.connectors.DitechConnector;
import com.telbetix.api.apiservice.connectors.KokosConnector;
import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;
import com.telbetix.api.apiservice.connectors.TelbetixConnector;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.exceptions.NotFoundException;
import com.telbetix.api.apiservice.models.exceptions.NotImplementedException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class TelbetixApi {


	@Inject
	TelbetixConnector telbetixConnector;

	@Inject
	DitechConnector ditechConnector;	

	
	@Inject
	KokosConnector kokosConnector;
		
	/**
	 * Each selector enum must keep a constant with exactly this name, because the unversioned
	 * routes pass it to valueOf on every request.
	 */
	protected final static String latestVersion = "v1";
	protected final static String defaultConnectorName = "telbetix";

    
    /**
     * Maps a connector name to an injected connector; any name other than "telbetix", "ditech" or
     * "kokos" returns null. A null name throws NullPointerException from the switch.
     */
    public TelbetixApiConnector getConnector(String connectorName) {
    	
    	// Stays null when no case matches, which is how an unknown name comes back.
    	TelbetixApiConnector telbetixApiConnector = null;
    	
    	switch(connectorName) {
    		case "telbetix" : { 
    			telbetixApiConnector = telbetixConnector; 
    			break; 
    			}

    		case "ditech" : { 
    			telbetixApiConnector = ditechConnector; 
    			break; 
    			}

    		case "kokos" : {
    			telbetixApiConnector = kokosConnector; 
    			break; 
    			}
    	
    	}
    	
    	return telbetixApiConnector;
    }	
	
	
/**
 * The logger is created under TelbetixApiConfig's name, not TelbetixApi's.
 */
protected final static Logger LOGGER = LoggerFactory.getLogger(TelbetixApiConfig.class);	
	/**
	 * For an alias "orders" whose entity has code "ORD" and lists the requested method, this
	 * returns "ORD". An unlisted method gives NotImplementedException, and any other failure gives
	 * NotFoundException.
	 */
	public String getClass(String aEntityType, String operation, TelbetixApiConfig.AllowedMethods method, TelbetixApiConnector connector) {
		
		String vClass = "";
		try {
			// findFirst().get() throws NoSuchElementException when no alias matches, so an unknown
			// entity type ends in the generic catch below.
			APIEntity apiEntity = connector.getApiEntities().stream().filter(x -> x.getEntityAlias().equals(aEntityType)).findFirst().get();
			if (apiEntity == null) {
				String msg = "getClass: error: -> entity not found";
				throw new NotFoundException(new TelbetixInternalResponse(msg, operation));
			} 
			if (!apiEntity.getAllowedHttpMethods().contains(method.toString())) {
				String msg = "getClass: error: -> method not allowed. Check ApiEntity AllowedHttpMethods";
				throw new NotImplementedException(new TelbetixInternalResponse(msg, operation));
			}
			vClass = connector.getApiEntities().stream().filter(x -> x.getEntityAlias().equals(aEntityType)).findFirst().get().getEntityCode();
		return vClass;
	} catch (NotImplementedException e) {
			// a method that the entity does not allow stays a 501
			throw e;
	} catch (Exception e) {
			// Every other exception, including that NoSuchElementException or a
			// NullPointerException from a null alias, is reported with this single message.
			String msg = "getClass: error: -> entity not managed";
			throw new NotFoundException(new TelbetixInternalResponse(msg, operation));
		}
	}
}
