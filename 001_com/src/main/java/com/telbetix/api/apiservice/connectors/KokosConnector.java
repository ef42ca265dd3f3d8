/*
 * Runs named functions on a remote service through form-encoded HTTP POSTs and turns the JSON
 * replies into connector responses. Both executeAction and the KokosDataSource workers call
 * executeFun, which logs in when no token is held and, on a 401, refreshes the token or logs in
 * again before retrying once. The static authToken and refreshToken fields are shared by every
 * instance. fetchActionList builds Action objects from a JSON file when storage is enabled.
 * executeAggregation turns an action's nested "Relations" into a tree of KokosDataSource workers
 * for a DataAggregator, and the entity query methods return the base class's not-implemented
 * response.
 */
package com.telbetix.api.apiservice.connectors;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.configurations.TelbetixApiProperties;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePre;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.exceptions.CommunicationException;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.data.aggregator.DataAggregator;
import com.telbetix.data.datasource.DataSourceContext;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.data.models.WorkerNode;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.Response;

import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.UrlEncodedFormEntity;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpEntity;
import org.apache.hc.core5.http.NameValuePair;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Kokos REST API connector class
 */
public class KokosConnector extends TelbetixApiBaseConnector implements TelbetixApiConnector {

    /**
     * Shared by every instance and thread; set lazily by the first call that finds it null, and
     * replaced on a 401 by the refresh result, or by a new login where the refresh gives none.
     */
    public static String authToken = null;
    /**
     * Written only by kokosLogin on a successful login and read by kokosRefreshToken; a refresh
     * does not replace it, so every refresh sends the value from the latest login.
     */
    public static String refreshToken = null;

    /**
     * Class constructor, sets the connector's name
     */
    public KokosConnector() {
        // The name is also the key passed to TelbetixApiProperties.getInstance, so it selects the
        // property set that holds kokos.url, kokos.user and the other settings.
        this.connectorName = "kokos";
    }


    /**
     * Returns the connector's name
     */
    @Override
    public String getConnectorName() {
        return connectorName;
    }

    /**
     * Logs in first if no token is cached. A failed login (status 400 or more) returns a response
     * with status INTERNAL_SERVER_ERROR instead of throwing. Any failure after login is rethrown as
     * CommunicationException.
     */
    public TelbetixInternalResponse executeAction(Action action, TransformerInterfacePost transformer) {
        String responseString = null;
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        // kokosLogin can itself throw CommunicationException on a network or header failure; that
        // happens outside the try below, so it reaches the caller unwrapped.
        if (authToken == null) {
            authToken = kokosLogin();
        }
        if (authToken != null) {
            try {
                String functionName = action.getFun();
                // executeFun repeats the null-token check and handles a 401 itself, so this string
                // is the body of a successful call with its line breaks removed.
                responseString = executeFun(functionName);
                JSONObject vRet = new JSONObject();
                // A top-level JSON array has no "type" key, so it is wrapped as {"data": [...]}
                // and returned as it is.
                if (responseString.startsWith("[")) {
                    JSONArray array = new JSONArray(responseString);
                    vRet.put("data", array);
                } else
                    vRet = new JSONObject(responseString);

                // Only "TelbetixTable" bodies are reshaped. "RawData" goes through the transformer
                // only when one is given, and any other type is returned as parsed.
                if ("TelbetixTable".equals(vRet.opt("type"))) {
                    vRet = kokosToRestApiJsonMat(vRet);
                } else if ("RawData".equals(vRet.opt("type")) && transformer != null) {
                    // The transformer gets the raw response string, not the parsed vRet, and its
                    // output must itself be a JSON object string.
                    vRet = new JSONObject(transformer.post(responseString, null, null));

                }
                connResp.setJsonResponse(vRet);
                connResp.setStatus(Response.Status.OK);
            } catch (Exception e) {
                // Any failure in this block, including a JSON parse error or a
                // CommunicationException from executeFun, is wrapped again, so the caller sees a
                // message that starts with "executeAction: error:".
                String msg = "executeAction: error: -> " + e.getMessage();
                throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
            }
        } else {
            connResp.setMessage("Errore nel login");
            connResp.setStatus(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return connResp;
    }

    /**
     * Fetch actions for the connector
     */
    @Override
    public List<Action> fetchActionList() {
        // Returns an empty list unless kokos.useActionStorage is "true" and kokos.actions exists
        // in the properties directory; any failure while reading or parsing ends the method with
        // ParsingException.
        List<Action> list = new ArrayList<>();
        try {
            
            String filePath = TelbetixApiProperties.getPropertiesFilePath()+File.separator+"kokos.actions";            
            File entityFile = new File(filePath);      
            boolean useActionStorage = false;
            try {
            	// A missing property makes trim() throw; this inner catch keeps the flag false and
            	// loading carries on.
            	useActionStorage = Boolean.valueOf(TelbetixApiProperties.getInstance(getConnectorName()).getProperty("kokos.useActionStorage").trim());
            } catch (Exception e) {
            	LOGGER.error("Error reading useActionStorage -> ", e.getMessage());
            }
            if (useActionStorage && entityFile.exists()) {
	            String content = new String ( Files.readAllBytes( Paths.get(filePath) ), StandardCharsets.UTF_8);        
	            JSONArray actionList=new JSONArray(content);
	            actionList.forEach( action -> {
	                              // "alias", "fun" and "funParameters" are required: get() throws
	                              // when one is absent, so one malformed entry fails the whole
	                              // list.
	                              String actionAlias = (String)((JSONObject)action).get("alias");
	                              String actionFun = (String)((JSONObject)action).get("fun");
	                              JSONArray nodes = null;
				      // "Relations" holds the nested node tree that popolateContext later turns
				      // into child workers for executeAggregation.
				      if(((JSONObject) action).has("Relations"))
					nodes = ((JSONObject)action).getJSONArray("Relations");
				      List<String> actionFunParameters = new ArrayList<String>();
	                              // Each parameter is cast to String, so a non-string element
	                              // throws ClassCastException and fails the whole list.
	                              JSONArray arrpar = (JSONArray)((JSONObject)action).get("funParameters");
	                              arrpar.forEach( par -> {
	                            	  actionFunParameters.add((String)par);
	                              });
	                              
		                      TransformerInterfacePost transformerPost = null;
	                              if(((JSONObject)action).has("transformerPost")) {
		                              String vClassNamePost = (String)((JSONObject)action).get("transformerPost");
		                              try {
		                                                Class<?> vClass = Class.forName(vClassNamePost);
		                                                // The class is loaded by name and built with its
		                                                // no-argument constructor. A class that does not
		                                                // implement the interface throws ClassCastException,
		                                                // which this catch does not handle, so the outer
		                                                // catch turns it into ParsingException.
		                                                transformerPost = (TransformerInterfacePost) vClass.newInstance();
		                              } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
		                                    // transformer stays null when the class cannot be loaded
		                                    LOGGER.error("Transformer not initialized correctly! Error: {}", e.getMessage());
		                              }
	                              }
		                      TransformerInterfacePre transformerPre = null;
	                              if(((JSONObject)action).has("transformerPre")) {
		                              String vClassNamePre = (String)((JSONObject)action).get("transformerPre");
		                              try {
		                                                Class<?> vClass = Class.forName(vClassNamePre);
		                                                transformerPre = (TransformerInterfacePre) vClass.newInstance();
		                              } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
		                                    // transformer stays null when the class cannot be loaded
		                                    LOGGER.error("Transformer not initialized correctly! Error: {}", e.getMessage());
		                              }
	                              }

	                              
	                              Map<String,String> actionTransformerPostVar = new HashMap<String,String>(); 
	                              if(((JSONObject)action).has("transformerPostVar"))
	                            	  actionTransformerPostVar = new Gson().fromJson(((JSONObject)action).get("transformerPostVar").toString(), Map.class);
	                              Map<String,String> actionTransformerPreVar = new HashMap<String,String>();
	                              if(((JSONObject)action).has("transformerPreVar"))
	                            	  actionTransformerPreVar  = new Gson().fromJson(((JSONObject)action).get("transformerPreVar").toString(), Map.class);
	                              
	                              // The Vars maps stay empty, not null, when their keys are
	                              // absent.
	                              Action act = new Action(actionAlias,actionFun,actionFunParameters,actionTransformerPostVar,actionTransformerPreVar);
	                              act.setTransformerPre(transformerPre);
	                              act.setTransformerPost(transformerPost);
	                              if(nodes!=null)
				          act.setNodes(nodes);
	                              list.add(act);
	            });
            }
            //Se il file non esiste e il flag useActionStorage=true, creo il file e scrivo la lista delle azioni
            if(!entityFile.exists() && useActionStorage) {
            	// The read branch above only runs when the file exists, so at this point the list
            	// is empty and the file is created holding an empty JSON array.
            	String contentJson = new Gson().toJson(list);
        		try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(filePath), StandardCharsets.UTF_8)) {
        			writer.append(contentJson);
        			writer.flush();
        		}
            }
            LOGGER.info(String.format("getActionList executed succeffully"));
            return list;
        } catch (Exception e) {
            String msg = "getActionList: error: " + e.getMessage();
            LOGGER.error(msg);
            throw new ParsingException(new TelbetixInternalResponse(msg, ""));
        }
    }
    
    /**
     * Builds a new empty list on each call; the base class's getApiEntities caches whatever this
     * returns.
     */
    public List<APIEntity> fetchEntityList() {
		List<APIEntity> apiEntities = new ArrayList<APIEntity>();
		return apiEntities;
	}

    
    /**
     * This and the other query methods reply with the base class's NOT_IMPLEMENTED response.
     */
    public TelbetixInternalResponse queryEntityList(String vClass, String vWhere, String vSelect, Boolean getSchema) {
   	 return getNotImplementedResponse();
	}

	public TelbetixInternalResponse queryEntityById(String vClass, String keys, String vSelect, Boolean getSchema) {
   	 return getNotImplementedResponse();
	}
    
    /**
     * Builds an Url containing the Kokos functions run URL
     */
    private URL getKokosFunUrl() {
        URL url = null;
        try {
            // The suffix is appended straight to the trimmed kokos.url, so a base ending in "/"
            // gives a double slash. A missing property throws NullPointerException, which the
            // MalformedURLException catch does not handle.
            url = new URL(TelbetixApiProperties.getInstance(getConnectorName()).getProperty("kokos.url").trim() + "/fun");
        } catch (MalformedURLException e) {
            String msg = "getKokosFunUrl: error: -> " + e.getMessage();
            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
        return url;
    }

    /**
     * Builds an Url containing the Kokos user authentication URL
     */
    private URL getKokosAuthUrl() {
        URL url = null;
        try {
            // Built the same way as getKokosFunUrl, with the authentication path instead.
            url = new URL(TelbetixApiProperties.getInstance(getConnectorName()).getProperty("kokos.url").trim() + "/AuthenticateService");
        } catch (MalformedURLException e) {
            String msg = "getKokosAuthUrl: error: -> " + e.getMessage();
            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
        return url;
    }

    /**
     * Builds an Url containing the Kokos token refresh URL
     */
    private URL getKokosRefreshTokenUrl() {
        URL url = null;
        try {
            // Built the same way as getKokosFunUrl, with the refresh path instead.
            url = new URL(TelbetixApiProperties.getInstance(getConnectorName()).getProperty("kokos.url").trim() + "/RefreshToken");
        } catch (MalformedURLException e) {
            String msg = "getKokosRefreshTokenUrl: error: -> " + e.getMessage();
            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
        return url;
    }

    /**
     * Kokos user authentication, returns an auth code as a String
     */
    public String kokosLogin() {
        // A status of 400 or more returns null, and executeAction and executeFun treat that null
        // as a login failure; any exception is wrapped in CommunicationException.
        String token = null;
        try {
            URL url = getKokosAuthUrl();

            HttpPost httpPost = new HttpPost(url.toURI());

            // Method Post execution
            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            // Credentials and environment are read from the connector's properties on each login,
            // so changes to the properties take effect at the next login.
            parms.add(new BasicNameValuePair("usr", TelbetixApiProperties.getInstance(connectorName).getProperty("kokos.user")));
            parms.add(new BasicNameValuePair("pwd", TelbetixApiProperties.getInstance(connectorName).getProperty("kokos.pwd")));
            parms.add(new BasicNameValuePair("env", TelbetixApiProperties.getInstance(connectorName).getProperty("kokos.env")));
            parms.add(new BasicNameValuePair("server", ""));
            parms.add(new BasicNameValuePair("device", ""));

            httpPost.setEntity(new UrlEncodedFormEntity(parms));

            try (CloseableHttpClient httpclient = HttpClients.createDefault();
                    CloseableHttpResponse response = httpclient.execute(httpPost)) {

                int responseCode = response.getCode();
                if (responseCode >= 400) {
                    System.out.println("Errore nella chiamata di login");
                    return null;

                } else {
                    // The token is taken from the Authorization response header, not the body. The
                    // refresh token from the same reply is stored as a side effect, and the next
                    // refresh depends on it.
                    token = response.getHeader("Authorization").getValue();
                    refreshToken = response.getHeader("refresh-token").getValue();
                }
            }
        } catch (Exception e) {
            String msg = "kokosLogin: error: -> " + e.getMessage();
            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
        return token;
    }

    /**
     * Refreshes the Kokos auth token, returns the new auth code as a String
     */
    public String kokosRefreshToken() {
        String token = null;
        try {
            URL url = getKokosRefreshTokenUrl();

            HttpPost httpPost = new HttpPost(url.toURI());
            // Method Post execution

            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            // Sends the refresh token held from the last login; if no login has succeeded yet, the
            // value is null.
            parms.add(new BasicNameValuePair("refresh_token", refreshToken));

            httpPost.setEntity(new UrlEncodedFormEntity(parms));


            try (CloseableHttpClient httpclient = HttpClients.createDefault();
                    CloseableHttpResponse response = httpclient.execute(httpPost)) {

                int responseCode = response.getCode();
                if (responseCode >= 400) {
                    System.out.println("Errore nella chiamata di refresh token");
                    return null;

                } else {
                    // Only the new Authorization value is returned. The caller stores it in
                    // authToken.
                    token = response.getHeader("Authorization").getValue();
                }
            }

        } catch (Exception e) {
            String msg = "kokosRefreshToken: error: -> " + e.getMessage();
            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
        return token;
    }


    /**
     * Calls the specified function and returns the response as String
     */
    public String executeFun(String fun) {
        String responseStr = null;
        try {
            // This check also covers KokosDataSource workers, which call executeFun directly and
            // never go through executeAction.
            if (authToken == null) {
                authToken = kokosLogin();
            }

            URL url = getKokosFunUrl();

            HttpPost httpPost = new HttpPost(url.toURI());

            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            parms.add(new BasicNameValuePair("fun", fun));

            httpPost.setEntity(new UrlEncodedFormEntity(parms));
            // The token header value is sent as it is, with no scheme prefix added.
            httpPost.setHeader("Authorization", authToken);

            try (CloseableHttpClient httpclient = HttpClients.createDefault()) {
                CloseableHttpResponse response = httpclient.execute(httpPost);
                int responseCode = response.getCode();
                // On 401 the token is refreshed, or the login made again where the refresh gives
                // none, and the call is retried once.
                if (responseCode == 401) {
                    // The first response is closed before the retry so that its connection is
                    // released before the same client executes the request again.
                    response.close();
                    authToken = kokosRefreshToken();
                    if (authToken == null) {
                        authToken = kokosLogin();
                    }
                    httpPost.setHeader("Authorization", authToken);
                    response = httpclient.execute(httpPost);
                    responseCode = response.getCode();
                }
                // This check also covers the retried call, so a second failure, including another
                // 401, ends in CommunicationException and there is no further retry.
                if (responseCode >= 400) {
                    System.out.println("Errore nella chiamata");
                    String msg = "executeFun: error: -> Errore nella chiamata";
                    throw new CommunicationException(new TelbetixInternalResponse(msg, ""));

                } else {
                    HttpEntity entity = response.getEntity();
                    BufferedReader in = new BufferedReader(new InputStreamReader(entity.getContent()));
                    String output;
                    StringBuffer responseBuf = new StringBuffer();
                    // readLine drops the line terminators, so a body of "{\n\"a\":1\n}" becomes
                    // "{\"a\":1}". That keeps the JSON valid, but newlines inside string values
                    // are lost.
                    while ((output = in.readLine()) != null) {
                        responseBuf.append(output);
                    }
                    in.close();
                    EntityUtils.consume(entity);
                    responseStr = responseBuf.toString();
                }
            }
        } catch (Exception e) {
            String msg = "executeFun: error: -> " + e.getMessage();
            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
        return responseStr;
    }

    /**
     * Converts a json returned by Kokos API to one matching the REST API
     */
    public JSONObject kokosToRestApiJsonMat(JSONObject kokosJson) {
        // Keeps the columns and flattens each row into a map from field to its code value. For
        // example, rows [{"fields":{"A":{"telbetixObject":{"codice":"x"}}}}] become
        // {"data":[{"columns":[...],"rows":[{"A":"x"}]}]}.
        JSONObject restApiJson = new JSONObject();
        JSONObject data = new JSONObject();
        JSONArray dataArray = new JSONArray();

        JSONArray columns = kokosJson.getJSONArray("columns");
        data.put("columns", columns);

        JSONArray rows = kokosJson.getJSONArray("rows");
        JSONArray newRows = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONObject fields = row.getJSONObject("fields");

            Iterator<String> keys = fields.keys();

            JSONObject newRow = new JSONObject();

            while (keys.hasNext()) {
                String key = keys.next();
                // Every field must hold a telbetixObject with a "codice" string, or
                // getJSONObject/getString throws and executeAction reports a
                // CommunicationException.
                newRow.put(key, fields.getJSONObject(key).getJSONObject("telbetixObject").getString("codice"));
            }
            newRows.put(newRow);
        }
        data.put("rows", newRows);

        dataArray.put(data);

        restApiJson.put("data", dataArray);

        return restApiJson;
    }

    public TelbetixInternalResponse queryEntityWrite(String vClass, Hashtable<String, String> aParameters, String aBody) {
   	 return getNotImplementedResponse();
    }
	  
    public TelbetixInternalResponse queryEntityUpdate(String vClass, String aBody, String keys) {
   	 return getNotImplementedResponse();
    }


    public TelbetixInternalResponse queryEntityDelete(String vClass, String keys) {
   	 return getNotImplementedResponse();
    }


    @Override
    public JSONObject writeEntitySchema(boolean writeJson, boolean overwriteAlias, String entityCode, String aEntityType, String aKeys) {
        // Returns null rather than a not-implemented response, so callers must expect a null
        // schema.
        return null;
    }

    @Override
    public TelbetixInternalResponse queryEntityIntrospection(String vClass, Hashtable<String, String> aParameters, String aBody) {
        return getNotImplementedResponse();
    }

    @Override
    public TelbetixInternalResponse searchbytext( String textSearch) {
        return getNotImplementedResponse();
    }

    @Override
    public void reloadActions() {
        // Clearing the cache makes the next getActions call run fetchActionList again, which
        // re-reads kokos.actions.
        this.setActions(null);
    }

    @Override
    public TelbetixInternalResponse executeAggregation(Action action) {
        TelbetixInternalResponse connResp = null;

        DataAggregator da = new DataAggregator();
        // The root worker runs the action's own fun. It is given no keys, and the connector is
        // attached through setSc because this constructor takes only the function.
        KokosDataSource ds = new KokosDataSource(action.getFun());
        ds.setSc(this);
        DataSourceContext context = new DataSourceContext(new WorkerNode(ds));
        List<WorkerNode> nodelist = new ArrayList<WorkerNode>();
        // The returned list holds the top-level nodes; their nested Relations are already attached
        // as child workers.
        nodelist = popolateContext(action.getNodes(), nodelist);
        for (WorkerNode node: nodelist)
            context.addWorkerNode(node);
        JSONObject response = new JSONObject();

        long startTime = System.currentTimeMillis();
        // DataAggregator drives the workers' call() methods and combines their tables into the
        // returned string.
        String responseString = da.retrieveData(context);
        long endTime = System.currentTimeMillis();


        System.out.println("Total Time Aggregator: " + (endTime -startTime) + " ms");

        // Only an array result is kept, under "data". Any other result leaves the JSON empty, and
        // the status is OK in both cases.
        if (responseString.startsWith("[")) {
            JSONArray array = new JSONArray(responseString);
            response.put("data", array);
        }
        connResp = new TelbetixInternalResponse();
        connResp.setJsonResponse(response);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    /**
     * Builds a worker for each node in order, appending to and returning nodeList, and recurses
     * into each node's "Relations" to attach child workers. Each node needs "fun" and "name".
     */
    private List<WorkerNode> popolateContext(JSONArray nodes, List<WorkerNode> nodeList) {
    	for (int i =0; i < nodes.length(); i++) {
    		List<WorkerKey> keys = new ArrayList<WorkerKey>();
            JSONObject node = nodes.getJSONObject(i);
    		// The lazy ".*?" makes adjacent placeholders separate. For example, "f({a},{b})"
    		// yields the keys "a" then "b" in order of appearance, and KokosDataSource.call fills
    		// them by that same position.
    		Pattern p = Pattern.compile("\\{(.*?)\\}");
			Matcher m = p.matcher(node.getString("fun"));
    		while (m.find()){
    			keys.add(new WorkerKey(m.group(1)));
    	
    		}
    		KokosDataSource dsw = new KokosDataSource(node.getString("fun"), this, keys);
    		WorkerNode workerNode = new WorkerNode(
                    dsw);
            workerNode.setName(node.getString("name"));
            // A child list is built fresh and filled by the recursive call, then each entry is
            // added as a child of this worker.
            if (nodes.getJSONObject(i).has("Relations")) {
            	List<WorkerNode> lista = new ArrayList<WorkerNode>();
            	lista = popolateContext(nodes.getJSONObject(i).getJSONArray("Relations"), lista);
            	int size = lista.size();
            	for (int j=0;j<size;j++) {
            		workerNode.addChildWorker(lista.get(j));
            	}
            	}
            nodeList.add(workerNode);
 		}

		return nodeList;
	}
}
