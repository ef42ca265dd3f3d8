package com.telbetix.api.apiservice.v1;

import com.telbetix.api.apiservice.TelbetixApi;
import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;
import com.telbetix.api.apiservice.interfaces.EntityUtilitiesInterface;
import com.telbetix.api.apiservice.models.exceptions.NotFoundException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseGet;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * La classe <b>TelbetixApiEntityUtilities</b> definisce le utilities che possono essere utilizzate.
 * In questa classe sono contenuti i metodi per poter
 * analizzare alcuni metadati del programma associato alla risorsa, 
 * quali l'introspect e prendere la struttura Json che rappresenta il suo output,
 * elencare i servizi disponibili ed effettuare ricerche testuali.
 */
public class TelbetixApiEntityUtilities extends TelbetixApi implements EntityUtilitiesInterface {
	
	/** The Constant LOGGER. */
	protected static final Logger LOGGER = LoggerFactory.getLogger(TelbetixApiEntityUtilities.class);
	
	/**
	 * Available services.
	 * Restituisce una lista di API disponibili sull'applicazione
	 * 
	 * @return compatible object
	 */
	@Override
	public Response availableServices() {
		Response vMethodResp = null;
		String filePath = TelbetixApiConfig.getFilePath("apiEntities");
		
		JSONObject contentJson = null;
		try {
			// The file is decoded as UTF-8.
			String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8.name());
			contentJson = ConversionUtils.stringToJson(content);
		} catch (Exception e) {
			LOGGER.error("feedEntityListFromJson: error -> {}", e.getMessage());
			e.printStackTrace();
			throw new NotFoundException(new TelbetixInternalResponse("availableServices: error: -> " + e.getMessage(), TelbetixApiConfig.MSG005));
		}
		
		Object objRet = ConversionUtils.jsonToObject(contentJson);
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(
				TelbetixHTTPResponse.TelbetixHttpGravity.INFO,
				TelbetixApiConfig.MSG005, 
				TelbetixApiConfig.MSG001, 
				50,
				Response.Status.OK,
				TelbetixHTTPResponse.TelbetixMessageMode.TN,
				objRet
			);
			
		vMethodResp = Response.status(Response.Status.OK).type("application/json").entity(response).build();
		
		return vMethodResp;
	}
	
	/**
	 * Entity introspect.
	 * Questa funzione grazie al connettore ritorna la struttura di un api.
	 * 
	 * @param connector the connector
	 * @param aEntityType the a entity type
	 * @return compatible object
	 */
	@Override
	public Response entityIntrospect(
			TelbetixApiConnector connector,
			String aEntityType)
	{
		Response vMethodResp = null;
		
		String vClass = getClass(aEntityType, TelbetixApiConfig.MSG005, TelbetixApiConfig.AllowedMethods.GET, connector);
		
		// An empty parameter table and an empty string are passed, so the introspection depends
		// only on the resolved class.
		TelbetixInternalResponse connResp = connector.queryEntityIntrospection(vClass, new Hashtable<String, String>(), "");
		JSONObject vResp = connResp.getJsonResponse();
		
		Object objRet = ConversionUtils.jsonToObject(vResp);
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(
					TelbetixHTTPResponse.TelbetixHttpGravity.INFO,
					TelbetixApiConfig.MSG005, 
					TelbetixApiConfig.MSG001, 
					50, 
					Response.Status.OK,
					TelbetixHTTPResponse.TelbetixMessageMode.TN,
					objRet
				);
		
		vMethodResp = Response.status(connResp.getStatus()).type("application/json").entity(response).build();
		
		return vMethodResp;
	}
	
	/**
	 * Entity schema.
	 * Questo metodo tramite la struttura della api ricava il json corrispondente che rappresenta
	 * schema che si aspetta quando deve fare la post.
	 * 
	 * @param connector the connector
	 * @param aEntityType the a entity type
	 * @param aKeys the a keys
	 * @param settings the settings to write the schema to a json file
	 * @return compatible object
	 * @see ConversionUtils#jsonToObject(JSONObject)
	 * @see ConversionUtils#stringToJson(String)
	 * @see TelbetixApiConnector#writeEntitySchema(boolean, boolean, String, String, String)
	 */
	@Override
	public Response entitySchema(
			TelbetixApiConnector connector,
			String aEntityType,
			String aKeys,
			String settings) 
	{
		String vClass = getClass(aEntityType, TelbetixApiConfig.MSG002, TelbetixApiConfig.AllowedMethods.GET, connector);
		Response vMethodResp = null;
		
		JSONObject vResp = new JSONObject();
		
		JSONObject settingsJson = null;
		// The settings may be absent or not parse, in which case settingsJson is null and both
		// flags stay false.
		settingsJson = ConversionUtils.stringToJson(settings);
		
		boolean writeJson = false;
		// Only the exact string "yes" turns the flag on; getString throws if the key holds a
		// non-string value.
		if(settingsJson != null && settingsJson.has("writeJson") && settingsJson.getString("writeJson").equals("yes")) {
			writeJson = true;
		}
		
		boolean overwriteAlias = false;
		if(settingsJson != null && settingsJson.has("overwriteAlias") && settingsJson.getString("overwriteAlias").equals("yes")) {
			overwriteAlias = true;
		}
		
		// The result of writeEntitySchema replaces the empty object created above.
		vResp = connector.writeEntitySchema(writeJson, overwriteAlias, vClass, aEntityType, aKeys);
		
		Object objRet = ConversionUtils.jsonToObject(vResp);
		
		TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(
					TelbetixHTTPResponse.TelbetixHttpGravity.INFO,
					TelbetixApiConfig.MSG002, //GET
					TelbetixApiConfig.MSG001, //OK
					50, 
					Response.Status.OK,
					TelbetixHTTPResponse.TelbetixMessageMode.TN,
					objRet
				);
		
		vMethodResp = Response.status(Response.Status.OK).type("application/json").entity(response).build();
		// Svuoto le entità API memorizzate nel connettore.
		connector.setApiEntities(null);
		
		return vMethodResp;
	}
	
	/**
	 * search by text
	 * 
	 * @param connector the connector
	 * @param textSearch the text to search
	 * @return a {@link Response} containing a TelbetixHTTPResponseGet
	 */
	@Override
	public Response searchbytext(TelbetixApiConnector connector, @QueryParam("text") String textSearch) {
		Response vMethodResp = null;
		
		// Invoco il metodo di connessione che effettuerà la query sulla risorsa data.
		TelbetixInternalResponse connResp = connector.searchbytext(textSearch);
		JSONObject vResp = connResp.getJsonResponse();
		
		// A null JSON body is the failure signal: the connector's message and status are passed
		// back and no content type is set.
		if(vResp != null) {
			Object objRet = ConversionUtils.jsonToObject(vResp);
			TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(
					TelbetixHTTPResponse.TelbetixHttpGravity.INFO,
					TelbetixApiConfig.MSG013,
					TelbetixApiConfig.MSG001, //OK
					50,
					Response.Status.OK,
					TelbetixHTTPResponse.TelbetixMessageMode.TN,
					objRet
					);
			// In the success branch the body says OK while the status still comes from the
			// connector.
			vMethodResp = Response.status(connResp.getStatus()).type("application/json").entity(response).build();
			
		} else {
			TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(
					TelbetixHTTPResponse.TelbetixHttpGravity.INFO, 
					TelbetixApiConfig.MSG013, 
					connResp.getMessage().getText(), //KO
					50, 
					connResp.getStatus(),
					TelbetixHTTPResponse.TelbetixMessageMode.TN,
					null
					);
			vMethodResp = Response.status(connResp.getStatus()).entity(response).build();
		}
		return vMethodResp;
	}	

}
