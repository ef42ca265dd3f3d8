/*
 * Serves metadata about configured entities plus a schema utility. availableServices returns
 * AppConfig's entity JSON as is. entityIntrospect and entitySchema first resolve the alias through
 * TelbetixApiEntityManagement.getClass, so they share its not-found and method errors and require
 * GET to be allowed for the entity. entitySchema delegates the work to AppConfig.writeJsonSchema
 * and then clears AppConfig's entity list.
 */
package com.telbetix.api.apiservice;

import com.telbetix.api.apiservice.configurations.AppConfig;
import com.telbetix.api.apiservice.filters.TelbetixApiRest;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseGet;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.util.Hashtable;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;

@Path("services") 
public class TelbetixApiEntityUtilities extends TelbetixApi{
	// INTROSPECT/SCHEMA
	
    @GET @TelbetixApiRest
	@Path("/entity-utilities/availableServices")
	public Response availableServices() {	
		
		Response vMethodResp = null;
		
		// get Entities from AppConfig settings
		JSONObject contentJson = AppConfig.getAPIEntityJSONObject();

		Object objRet = TelbetixConnector.jsonToObject(contentJson);
		
		// create response
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG005, AppConfig.MSG001, 50, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);		

		vMethodResp = Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response).build();

		return vMethodResp;
	}
	
	
    @GET @TelbetixApiRest
	@Path("/entity-utilities/{entity-type}/introspect")
	public Response entityIntrospect(@PathParam("entity-type") String aEntityType) {	
		
		Response vMethodResp = null;
		
		String vClass = TelbetixApiEntityManagement.getClass(aEntityType, AppConfig.MSG005, AppConfig.AllowedMethods.GET);
		
		// execute query
		TelbetixInternalResponse connResp = connector.queryEntityIntrospection(vClass, new Hashtable<>(), "");
		JSONObject vResp = connResp.getJsonResponse();
						
		Object objRet = TelbetixConnector.jsonToObject(vResp);
		
		// create response
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG005, AppConfig.MSG001, 50, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);		
		
		// Unlike the entity-management reads, this reply is always 200; connResp's status is not
		// used.
		vMethodResp = Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response).build();

		return vMethodResp;
	}
    
    
   	// SCHEMA UTILITY 
	// POST /entity-utilities/{entity-type}/{key-field}/schema
    @TelbetixApiRest
	@POST
	@Path("/entity-utilities/{entity-type}/{key-field}/schema")
	public Response entitySchema(@PathParam("entity-type") String aEntityType, @PathParam("key-field") String aKeys, String settings) {
		
		// Although this endpoint is a POST, the permission checked is GET. The check runs before
		// the body is parsed, so an unknown alias fails without reading settings.
		String vClass = TelbetixApiEntityManagement.getClass(aEntityType, AppConfig.MSG002, AppConfig.AllowedMethods.GET);
		
		Response vMethodResp = null;
		
		JSONObject vResp = new JSONObject();
		
		// parse settings JSON
		JSONObject settingsJson = null;
		
		// A null result from stringToJson leaves both flags false, because each check below tests
		// for null first.
		settingsJson = TelbetixConnector.stringToJson(settings);
		
		boolean writeJson=false;
		
		// Only the exact string "yes" turns a flag on; "Yes", "true" or an absent key leave it
		// false. Example: the body {"writeJson":"yes"} sets writeJson but not overwriteAlias.
		if (settingsJson != null && settingsJson.has("writeJson") && (settingsJson.getString("writeJson")).equals("yes")) {
			writeJson = true;
		}
		
		boolean overwriteAlias=false;	
		
		if (settingsJson != null && settingsJson.has("overwriteAlias") && (settingsJson.getString("overwriteAlias")).equals("yes")) {
			overwriteAlias = true;
		}
		
		// The resolved entity code, the alias and the raw key-field segment all go to
		// writeJsonSchema, and its JSON result becomes the payload.
		vResp = AppConfig.writeJsonSchema(writeJson, overwriteAlias, vClass, aEntityType, aKeys, connector);
		
		Object objRet = TelbetixConnector.jsonToObject(vResp);
		
		// create response
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG002, AppConfig.MSG001, 50, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);		

		vMethodResp = Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response).build();

		// reset Entities in appConfig
		AppConfig.setApiEntities(null);
		
		// The entity list is cleared only after getClass has used it, so the lookup at the top of
		// this request saw the list as it was on entry.
		return vMethodResp;
	}
}
