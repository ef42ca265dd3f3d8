/*
 * Serves REST endpoints over the action list that AppConfig.getActions builds from the connector:
 * list all actions, fetch one by alias, run one, and clear the held list. Running an action looks
 * up its fun template by alias, fills the template's bracketed placeholders from the request's
 * parameters array, and hands the finished string to connector.executeAction together with the
 * action's post transformer. Each reply wraps its payload, passed through
 * TelbetixConnector.jsonToObject, in a TelbetixHTTPResponseGet. Only runAction takes its HTTP
 * status from the connector; the other endpoints always answer 200.
 */
package com.telbetix.api.apiservice;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.configurations.AppConfig;
import com.telbetix.api.apiservice.filters.A39;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.ActionParameter;
import com.telbetix.api.apiservice.models.exceptions.NotFoundException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseGet;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;

@Path("services") 
public class TelbetixApiActionManagement extends TelbetixApi {
	
	// ACTION MANAGEMENT
	// GET /action-management/actions
	// actions are loaded by AppConfig.getActions()
	@GET @A39
	@Path("/action-management/actions")
	public Response actions() {
		
		Response vMethodResp = null;
		
		// Gson renders the list as a JSON array, but org.json's JSONObject constructor accepts
		// only an object. The array is therefore wrapped under an actions key before parsing, so
		// [{...}] becomes { "actions": [{...}]}.
		String contentJson = new Gson().toJson(AppConfig.getActions(connector));
		// add parent level
		contentJson = "{ \"actions\": " + contentJson + "}";

		Object objRet = TelbetixConnector.jsonToObject(new JSONObject(contentJson));
		
		// create response
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG012, AppConfig.MSG001, 10, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);		

		vMethodResp = Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response).build();

		return vMethodResp;
	}

	// ACTION MANAGEMENT --> GET ACTION DEFINITION BY ALIAS
	// GET /action-management/action/{key-field}
   	@GET @A39
   	@Path("/action-management/action/{key-field}")
	public Response availableActions(@PathParam("key-field") String aKeys) {
		
		Response vMethodResp = null;
		
		// get action from AppConfig settings
		List<Action> list = AppConfig.getActions(connector);
			    
	    // filter by ActionAlias
	    Action action = list.stream()
	      	.filter(el -> el.getAlias().equals(aKeys))
	      	.findFirst()
	      	.orElseThrow(() -> new NotFoundException(new TelbetixInternalResponse("action-management: error: -> action not found", AppConfig.MSG012)));
			
		// The lookup above takes the first action whose alias exactly equals the path value, so a
		// later action with a duplicate alias is never reached. No match becomes a
		// NotFoundException.
		String contentJson = new Gson().toJson(action);
		Object objRet = TelbetixConnector.jsonToObject(new JSONObject(contentJson));
		
		// create response
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG012, AppConfig.MSG001, 10, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);		

		vMethodResp = Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response).build();

		return vMethodResp;
	}

	// ACTION MANAGEMENT --> RUN ACTION BY ALIAS
	// POST /action-management/runAction/{key-field}
   	@POST @A39
   	@Path("/action-management/runAction/{key-field}")
	public Response runAction(@PathParam("key-field") String aKeys, String aParameters) {
		
		Response vMethodResp = null;
		
		// This parse runs before the try below, so a body that is not a JSON object fails here
		// with org.json's exception instead of the parsing error reply.
		JSONObject jsonObjectParameters = new JSONObject(aParameters);
		
		// get action from AppConfig settings
		List<Action> list = AppConfig.getActions(connector);
			    
	    // filter by ActionAlias
	    Action action = list.stream()
	      	.filter(el -> el.getAlias().equals(aKeys))
	      	.findFirst()
	      	.orElseThrow(() -> new NotFoundException(new TelbetixInternalResponse("action-management: error: -> action not found", AppConfig.MSG012)));
	    
	    // fun is only read, and funNew collects the substitutions, so the matcher below keeps
	    // scanning the unchanged template.
	    String fun = action.getFun();
	    String funNew = fun;

	    try {

	    	// The expected body shape is {"parameters": [{"CODE": "value"}, ...]}. A missing or
	    	// non-array parameters key throws and lands in the catch below.
	    	JSONArray parameters = jsonObjectParameters.getJSONArray("parameters");
	 	
	    	List<Object> parametersObjList = parameters.toList();
	    	
	    	List<ActionParameter> parametersList = new ArrayList<ActionParameter>();
	    	
	    	for (int i=0;i < parametersObjList.size(); i++) {
		    	HashMap parameterObj = (HashMap) parametersObjList.get(i);
		    	// Only the first entry of each object is used, so each element should hold exactly
		    	// one code/value pair. An empty object makes next() throw, and a non-string value
		    	// fails the String assignment; both end as the parsing error.
		    	Map.Entry<String, String> entry = (Map.Entry<String, String>) parameterObj.entrySet().iterator().next();
		    	String key = entry.getKey();
		    	String value = entry.getValue();
		    	ActionParameter actionParameter = new ActionParameter(key, value);
		    	parametersList.add(actionParameter);
	    	}
	 
	    	// replace each [CODE] placeholder in the fun with the matching parameter value, or remove it
	    	Pattern p = Pattern.compile("\\[(.*?)\\]");
	    	Matcher m = p.matcher(fun);
	    	
	    	// group(1) is the text between the brackets, and the first parameter with that code
	    	// wins. String.replace swaps every occurrence, so a repeated placeholder is filled on
	    	// its first match. Example: fun "RUN([A],[B])" with parameters [{"A":"7"}] gives
	    	// "RUN(7,)".
	    	while(m.find()) {
	    	    ActionParameter actionParameter = parametersList.stream()
	    	    		.filter(par -> par.getParameterCode().equals(m.group(1)))
	    	    		.findFirst()
	    	    		.orElse(null);
				    

	    	    if (actionParameter != null) {
	    	    	funNew = funNew.replace("[" + m.group(1) + "]", actionParameter.getParameterValue());
	    	    } else {
	    	    	funNew = funNew.replace("[" + m.group(1) + "]", "");
	    	    }
	    	  

	    	}
	    	
	 
	    } catch (Exception e) {
	    	String msg = "parsing error";
	    	
	    	throw(new NotFoundException(new TelbetixInternalResponse(msg, AppConfig.MSG002)));
	    }
		
	    
	    TelbetixInternalResponse connResp = null;
	    	// check if response bypass transform logics
	    if (action.getTransformerPost()!=null) {
		    connResp = connector.executeAction(funNew, action.getTransformerPost());

	    } else {
			connResp = connector.executeAction(funNew, null);
		
	    }
		
	    JSONObject vResp = connResp.getJsonResponse();
	    Object objRet = TelbetixConnector.jsonToObject(vResp);
		
		// create response
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG002, AppConfig.MSG001, 50, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);		
		
		// The HTTP status comes from the connector result, not from the OK passed into the body
		// object.
		vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();

		return vMethodResp;
	}	
	
   	
	// RELOAD ACTIONS
	@GET @A39
   	@Path("/action-management/reloadActions")
	public Response reloadActions() {
		
		// This only clears the action list held in AppConfig and replies 200 with a null payload.
		Response vMethodResp = null;
		
		// reset actions
		AppConfig.setActions(null);
		
		// create response
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, AppConfig.MSG012, AppConfig.MSG001, 10, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, null);		

		vMethodResp = Response.status(Response.Status.OK).type(MediaType.APPLICATION_JSON).entity(response).build();

		return vMethodResp;
	}

	

}
