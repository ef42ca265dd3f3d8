/*
 * Exposes CRUD endpoints for entity types configured in AppConfig and addressed by alias in the
 * path. Each endpoint first calls getClass, which maps the alias to the entity code the connector
 * expects and rejects HTTP methods the entity does not list, then runs the matching connector
 * query. Reads return the connector's JSON through jsonToObject with the connector's status.
 * Writes instead inspect the Fld string under UiTelbetix.Righe.Riga and succeed only when its
 * first pipe-separated segment contains *SUCCESS; otherwise they throw ConflictException. getClass
 * is public and static so the entity utility endpoints reuse the same lookup and permission check.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.configurations.AppConfig;
import com.telbetix.api.apiservice.filters.TelbetixApiRest;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.exceptions.ConflictException;
import com.telbetix.api.apiservice.models.exceptions.NotFoundException;
import com.telbetix.api.apiservice.models.exceptions.NotImplementedException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseDelete;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseGet;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponsePost;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponsePut;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.util.Hashtable;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("services") 
public class TelbetixApiEntityManagement extends TelbetixApi{

	// ENTITY MANAGEMENT, CRUD operations
	
	
	// GET entity list, filtered by where/select
    @GET @TelbetixApiRest
	@Path("/entity-management/{entity-type}")
	public Response entityManagement(@PathParam("entity-type") String aEntityType,@QueryParam("where") String aWhere, @QueryParam("select") String aSelect) {
		
		Response vMethodResp = null;
		
		// MSG002 is the operation message attached to any error getClass throws. GET is the method
		// checked against the entity's AllowedHttpMethods.
		String vClass = getClass(aEntityType, AppConfig.MSG002, AppConfig.AllowedMethods.GET);
		
		// execute query
		TelbetixInternalResponse connResp = connector.queryEntityList(vClass, aWhere, aSelect, false);
		// where and select come straight from the query string. Either is null when omitted and is
		// passed to the connector unchanged.
		JSONObject vResp = connResp.getJsonResponse();				
		Object objRet = TelbetixConnector.jsonToObject(vResp);
		
		// create response
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG002, AppConfig.MSG001, 50, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);		
		
		vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();

		return vMethodResp;
	}

	// GET single entity given its key fields
   @GET @TelbetixApiRest
	@Path("/entity-management/{entity-type}/{key-field}")	
	public Response entityManagementById(@PathParam("entity-type") String aEntityType, @PathParam("key-field") String aKeys, @QueryParam("select") String aSelect) {
		
		Response vMethodResp = null;
		
		// aKeys is the raw key-field path segment; this method neither splits nor checks it before
		// the connector sees it.
		String vClass = getClass(aEntityType, AppConfig.MSG002, AppConfig.AllowedMethods.GET);
		
		// execute query
		TelbetixInternalResponse connResp = connector.queryEntityById(vClass, aKeys, aSelect, false);
		JSONObject vResp = connResp.getJsonResponse();
						
		Object objRet = TelbetixConnector.jsonToObject(vResp);
		
		// create response
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG002, AppConfig.MSG001, 50, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);		
		
		vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();

		return vMethodResp;
	}
	
	// create instance of entity from the payload
    @POST @TelbetixApiRest
	@Path("/entity-management/{entity-type}")
	public Response entityManagementPost(@PathParam("entity-type") String aEntityType, String aItem) {		
		
		Response vMethodResp = null;
		
		// POST must be allowed for the entity. The raw request body aItem goes to the connector as
		// it arrived.
		String vClass = getClass(aEntityType, AppConfig.MSG003, AppConfig.AllowedMethods.POST);
		
		// execute query
		TelbetixInternalResponse connResp = connector.queryEntityWrite(vClass, new Hashtable<>(), aItem);
		JSONObject vResp = connResp.getJsonResponse();
		
		// Navigates UiTelbetix, then Righe, then Riga, then Fld. Each cast expects a single JSON
		// object at that level, so a missing key or an array there throws before any success
		// check.
		JSONObject jsonUiTelbetix = (JSONObject) vResp.get("UiTelbetix");
		JSONObject jsonRighe = (JSONObject) jsonUiTelbetix.get("Righe");
		JSONObject jsonRiga = (JSONObject) jsonRighe.get("Riga");
		String jsonResultString = jsonRiga.getString("Fld");
		
		// remove metadata information 
		String[] arSplit = jsonResultString.split("\\|");
		
        // split takes a regex, hence the escaped pipe. Example: Fld "*SUCCESS|x|y" gives
        // arSplit[0] "*SUCCESS" and a success reply; any first segment without *SUCCESS takes the
        // conflict branch.
        if (arSplit[0].contains("*SUCCESS")) {
			// create response
			TelbetixHTTPResponse response = new TelbetixHTTPResponsePost(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG003, AppConfig.MSG001, 50, connResp.getStatus(), TelbetixHTTPResponse.TelbetixMessageMode.TN);		

			vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();
		} else {
			
			// Every non-success result is reported as an existing entity, whatever the connector's
			// actual reason.
			String msg = "Resourse-POST: error: -> entity already exists";
			throw(new ConflictException(new TelbetixInternalResponse(msg, AppConfig.MSG003)));
		}
		
		return vMethodResp;
	}

	
	// update entity given its key fields, new data in body
    @PUT @TelbetixApiRest
	@Path("/entity-management/{entity-type}/{key-field}")
	public Response entityManagementPut(@PathParam("entity-type") String aEntityType, String aItem, @PathParam("key-field") String aKeys) {		
		
		Response vMethodResp = null;
		
		// The body parameter comes before the path key here, and queryEntityUpdate receives them
		// in the same order: body, then keys.
		String vClass = getClass(aEntityType, AppConfig.MSG009, AppConfig.AllowedMethods.PUT);
		
		// execute query
		TelbetixInternalResponse connResp = connector.queryEntityUpdate(vClass, aItem, aKeys);
		JSONObject vResp = connResp.getJsonResponse();
		
		JSONObject jsonUiTelbetix = (JSONObject) vResp.get("UiTelbetix");
		JSONObject jsonRighe = (JSONObject) jsonUiTelbetix.get("Righe");
		JSONObject jsonRiga = (JSONObject) jsonRighe.get("Riga");
		String jsonResultString = jsonRiga.getString("Fld");
		
		// remove metadata information 
		String[] arSplit = jsonResultString.split("\\|");
		
        // This is the same Fld check as POST, but a failure here is read as the entity not
        // existing.
        if (arSplit[0].contains("*SUCCESS")) {
			// create response
			TelbetixHTTPResponse response = new TelbetixHTTPResponsePut(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG009, AppConfig.MSG001, 50, connResp.getStatus(), TelbetixHTTPResponse.TelbetixMessageMode.TN);		

			vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();
		} else {
			
			String msg = "Resourse-PUT: error: -> entity does not exists";
			throw(new ConflictException(new TelbetixInternalResponse(msg, AppConfig.MSG009)));
		}
		
		return vMethodResp;
		
	}

	
	// delete instance of entity given its key fields
    @DELETE @TelbetixApiRest
	@Path("/entity-management/{entity-type}/{key-field}")
	public Response entityManagementDelete(@PathParam("entity-type") String aEntityType, @PathParam("key-field") String aKeys) {		
		
		Response vMethodResp = null;
		
		String vClass = getClass(aEntityType, AppConfig.MSG006, AppConfig.AllowedMethods.DELETE);
		
		// execute query given key fields
		TelbetixInternalResponse connResp = connector.queryEntityDelete(vClass, aKeys);
		JSONObject vResp = connResp.getJsonResponse();
		
		JSONObject jsonUiTelbetix = (JSONObject) vResp.get("UiTelbetix");
		JSONObject jsonRighe = (JSONObject) jsonUiTelbetix.get("Righe");
		JSONObject jsonRiga = (JSONObject) jsonRighe.get("Riga");
		String jsonResultString = jsonRiga.getString("Fld");
		
		// remove metadata information 
		String[] arSplit = jsonResultString.split("\\|");
		
        if (arSplit[0].contains("*SUCCESS")) {
			// create response
			TelbetixHTTPResponse response = new TelbetixHTTPResponseDelete(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG006, AppConfig.MSG001, 50, connResp.getStatus(), TelbetixHTTPResponse.TelbetixMessageMode.TN);		

			vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();
			
		} else {
			
			String msg = "Resourse-DELETE: error: -> entity does not exists";
			throw(new ConflictException(new TelbetixInternalResponse(msg, AppConfig.MSG004)));
		}
		
		return vMethodResp;
	}

	
	/**
	 * Resolves an entity alias to its entity code using the first APIEntity whose alias equals
	 * aEntityType. If the entity does not allow the method, the NotImplementedException is
	 * rethrown unchanged. Every other failure becomes a NotFoundException "entity not managed"
	 * carrying operation. That includes no matching alias, because get() on an empty Optional
	 * throws NoSuchElementException, and a null entity list.
	 */
	public static String getClass(String aEntityType, String operation, AppConfig.AllowedMethods method) {
		// read entity class corresponding to entityType
    	String vClass = "";
    	
    	// read APIEntity defined alias, check if the HTTP method is allowed
    	try {
    		APIEntity apiEntity = AppConfig.getApiEntities().stream().filter(x -> x.getEntityAlias().equals(aEntityType)).findFirst().get();
    		
        	if (apiEntity==null) {  		
        		String msg = "getClass: error: -> entity not found";
        		
        		throw(new NotFoundException(new TelbetixInternalResponse(msg, operation)));
        	}
        	
        	// contains is checked against method.toString(), so the stored allowed-method entries
        	// must match that text exactly.
        	if (!apiEntity.getAllowedHttpMethods().contains(method.toString())) {
        		String msg = "getClass: error: -> method not allowed. Check ApiEntity AllowedHttpMethods";
        		
        		throw(new NotImplementedException(new TelbetixInternalResponse(msg, operation)));
        	}
        	
        	// if OK, read APIEntity entityCode to pass to the Connector
	    	vClass = AppConfig.getApiEntities().stream().filter(x -> x.getEntityAlias().equals(aEntityType)).findFirst().get().getEntityCode();
	    	
	    	
    	} catch (NotImplementedException e) {
    		// a method that the entity does not allow stays a 501
    		throw e;
    	} catch (Exception e) {
    		// This catches everything else thrown in the block above, so a NotFoundException
    		// raised inside it is replaced by this one and its entity not managed message.
    		String msg = "getClass: error: -> entity not managed";
    		
    		throw(new NotFoundException(new TelbetixInternalResponse(msg, operation)));
    	}

		return vClass;
	}

	
}
