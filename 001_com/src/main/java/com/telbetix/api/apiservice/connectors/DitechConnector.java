/*
 * Connects the API to an external REST service under the name "ditech" and supports only actions:
 * entity queries, text search and aggregation return the base not-implemented response, and the
 * entity list is empty. Actions come from a JSON file next to the connector properties when
 * ditech.useActionStorage is true. Running an action logs in with Basic credentials to get a
 * bearer token, sends a GET to the action's endpoint, wraps the JSON reply into a response and
 * logs out. Every URL is ditech.url from the ditech properties plus an endpoint path, and HTTP
 * failures become CommunicationException.
 */
package com.telbetix.api.apiservice.connectors;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.configurations.TelbetixApiProperties;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.exceptions.CommunicationException;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;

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
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.hc.client5.http.classic.methods.HttpGet;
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

public class DitechConnector extends TelbetixApiBaseConnector implements TelbetixApiConnector {
    static String DITECH_USER_TOKEN = "";

    public DitechConnector() {
        // connectorName is the key this class uses for every TelbetixApiProperties lookup, so it
        // must match the ditech.properties file name.
        this.connectorName = "ditech";
    }

    @Override
    public String getConnectorName() {
        return connectorName;
    }

    @Override
    public List<Action> fetchActionList() {
        // Returned empty when action storage is off or the file is missing.
        List<Action> list = new ArrayList<Action>();

        try {

            // Resolves to <user.home>/etc/telbetix-rest-api/ditech.actions.
            String filePath = TelbetixApiProperties.getPropertiesFilePath() + File.separator  + "ditech.actions";
            File entityFile = new File(filePath);
            boolean useActionStorage = false;
            try{
                // A missing ditech properties file or key makes this throw; the error is logged
                // and action storage stays off.
                useActionStorage = Boolean.valueOf(TelbetixApiProperties.getInstance(getConnectorName()).getProperty("ditech.useActionStorage").trim());
            }catch(Exception e){
                LOGGER.error("Error reading useActionStorage -> {}",e.getMessage());
            }

            if (useActionStorage && entityFile.exists()) {
                String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8.name());
                // The file must hold a JSON array of objects with alias, endpoint, content-type,
                // method and parameters, and optional transformerPostVar and transformerPreVar
                // objects.
                JSONArray actionList = new JSONArray(content);
                actionList.forEach(action -> {
                    // A missing required key makes JSONObject.get throw, which ends the whole load
                    // and surfaces as ParsingException below.
                    String actionAlias = (String) ((JSONObject) action).get("alias");
                    String actionFun = (String) ((JSONObject) action).get("endpoint");
                    String actionContentType = (String) ((JSONObject) action).get("content-type");
                    String actionMethod = (String) ((JSONObject) action).get("method");

                    List<String> actionFunParameters = new ArrayList<>();
                    JSONArray arrpar = (JSONArray) ((JSONObject) action).get("parameters");
                    arrpar.forEach((par) -> {
                        // Each entry of parameters must be a JSON string, or the cast fails.
                        actionFunParameters.add((String) par);
                    });

                    Map<String, String> actionTransformerPostVar = new HashMap<>();
                    if(((JSONObject) action).has("transformerPostVar")){
                        // Gson with a raw Map parses JSON values by type, so a number here becomes
                        // a Double despite the String value type.
                        actionTransformerPostVar = new Gson().fromJson(((JSONObject) action).get("transformerPostVar").toString(), Map.class);
                    }

                    Map<String, String> actionTransformerPreVar = new HashMap<>();
                    if(((JSONObject) action).has("transformerPreVar")){
                        actionTransformerPreVar = new Gson().fromJson(((JSONObject) action).get("transformerPreVar").toString(), Map.class);
                    }

                    list.add(new Action(actionAlias, actionFun, actionFunParameters, actionTransformerPostVar, actionTransformerPreVar, actionContentType, actionMethod));
                });
            }

            // When storage is on but the file is missing, the list is still empty at this point,
            // so this writes "[]" as a new actions file.
            if (!(entityFile.exists()) && useActionStorage) {
                String contentJson = new Gson().toJson(list);
                try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(filePath), StandardCharsets.UTF_8)) {
                    writer.append(contentJson);
                    writer.flush();
                }
            }

            LOGGER.info(String.format("getActionList executed succeffully"));
        } catch (Exception e) {
            String msg = "getActionList: error: " + e.getMessage();
            LOGGER.error(msg);
            // Any failure in reading, parsing or writing the actions file ends up here as a
            // ParsingException carrying the message.
            throw new ParsingException(new TelbetixInternalResponse(msg, ""));
        }
        return list;
    }

    //------------- Unused in this connector ------------
    @Override
    public List<APIEntity> fetchEntityList() {
        // Entity listing isn't supported, so this gives an empty list rather than a
        // not-implemented response.
        List<APIEntity> apiEntities = new ArrayList<>();
        return apiEntities;
    }

    @Override
    public TelbetixInternalResponse queryEntityList(String vClass, String vWhere, String vSelect, Boolean getSchema) {
        return getNotImplementedResponse();
    }

    @Override
    public TelbetixInternalResponse queryEntityById(String vClass, String keys, String vSelect, Boolean getSchema) {
        return getNotImplementedResponse();
    }

    @Override
    public TelbetixInternalResponse queryEntityWrite(String vClass, Hashtable<String, String> aParameters, String aBody) {
        return getNotImplementedResponse();
    }

    @Override
    public TelbetixInternalResponse queryEntityUpdate(String vClass, String aBody, String keys) {
        return getNotImplementedResponse();
    }

    @Override
    public TelbetixInternalResponse queryEntityDelete(String vClass, String keys) {
        return getNotImplementedResponse();
    }

    @Override
    public JSONObject writeEntitySchema(boolean writeJson, boolean overwriteAlias, String entityCode, String aEntityType, String aKeys) {
        // Null rather than a not-implemented response, so callers must check for it.
        return null;
    }

    @Override
    public TelbetixInternalResponse queryEntityIntrospection(String vClass, Hashtable<String, String> aParameters, String aBody) {
        return getNotImplementedResponse();
    }
///////// End of unused in this connector ////////////

    // Execute action
    @Override
    public TelbetixInternalResponse executeAction(Action action, TransformerInterfacePost transformer) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();

        // A new login happens for every action. Null means the service answered login with a
        // status other than 200, while other login errors throw CommunicationException, which this
        // method does not catch.
        String token = ditechRestApiLogin();
        if (token != null) {
            try {
                // The action's endpoint, with the values runAction put into its [param] placeholders,
                // is used as the URL path.
                URL url = ditechRestApiGetURL(action.getFun());
                // The URL is turned into a URI for the request, so characters not legal in a URI
                // make this throw into the catch below.
                HttpGet httpGet = new HttpGet(url.toURI());
                httpGet.setHeader("Authorization", "Bearer " + token);
                String responseString;
                try (CloseableHttpClient httpclient = HttpClients.createDefault();
                        CloseableHttpResponse response = httpclient.execute(httpGet)) {

                    HttpEntity entity = response.getEntity();
                    // InputStreamReader uses the platform default charset.
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(entity.getContent()));
                    StringBuffer responseBuf = new StringBuffer();
                    String output;
                    // readLine drops line breaks, so a multi-line reply is joined into one line
                    // before parsing.
                    while ((output = in.readLine()) != null) {
                        responseBuf.append(output);
                    }
                    in.close();
                    // Consuming the entity releases its content before the client and response are
                    // closed.
                    EntityUtils.consume(entity);
                    responseString = responseBuf.toString();
                }

                JSONObject vRet = new JSONObject();
                // A top-level array can't go into a JSONObject, so it is wrapped: a reply of [1,2]
                // becomes {"response":[1,2]}. Leading whitespace before the bracket sends the
                // reply down the object branch.
                if(responseString.startsWith("[")) {
                    JSONArray jsonArray = new JSONArray(responseString);

                     vRet.put("response", jsonArray);
                } else {
                      vRet = new JSONObject(responseString);
                }

                connResp.setJsonResponse(vRet);
                connResp.setStatus(Response.Status.OK);

				// Placed after parsing, so each successful path ends the session once.
				ditechRestApiLogout(token);

            } catch (Exception e) {

				// logout also when exceptions happen
				ditechRestApiLogout(token);

                String msg = "executeAction: error: -> " + e.getMessage();
                // Failures are rethrown as CommunicationException with the message; no partial
                // response is returned.
                throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
            }
        } else {
            // Login refused: the caller gets a 500 response with a message, not an exception.
            connResp.setMessage("Errore nel login");
            connResp.setStatus(Response.Status.INTERNAL_SERVER_ERROR);
        }
        return connResp;
    }

    // ------------------
    // Private methods
    // ------------------
    private String ditechRestApiLogin() {
        try {
            // Login goes to the "autenticazione" endpoint under ditech.url.
            URL url = ditechRestApiGetURL("autenticazione");
            HttpPost httpPost = new HttpPost(url.toURI());
            // Credentials come from ditech.user and ditech.pwd as "user:pwd", Base64-encoded from
            // the platform default byte encoding for the Basic header.
            String auth = TelbetixApiProperties.getInstance(connectorName).getProperty("ditech.user") + ":" + TelbetixApiProperties.getInstance(connectorName).getProperty("ditech.pwd");

            String clientCredentialsEncoded = Base64.encodeBase64String(auth.getBytes());

            List<NameValuePair> parms = new ArrayList<NameValuePair>();
            // The form body carries esterni and ditta, taken from the ditech properties.
            parms.add(new BasicNameValuePair("esterni", TelbetixApiProperties.getInstance(connectorName).getProperty("ditech.esterni")));
            parms.add(new BasicNameValuePair("ditta", TelbetixApiProperties.getInstance(connectorName).getProperty("ditech.ditta")));

            httpPost.setEntity(new UrlEncodedFormEntity(parms));
            httpPost.setHeader("Authorization", "Basic " + clientCredentialsEncoded);

            try (CloseableHttpClient httpclient = HttpClients.createDefault();
                    CloseableHttpResponse response = httpclient.execute(httpPost)) {
                int responseCode = response.getCode();
                // Any status other than 200 gives null, which executeAction reports as a login
                // error.
                if (responseCode != 200) {
                    System.out.println("Errore nella chiamata di login");
                    return null;
                } else {
                    HttpEntity entity = response.getEntity();
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(entity.getContent()));
                    StringBuffer responseBuf = new StringBuffer();
                    String output;
                    while ((output = in.readLine()) != null) {
                        responseBuf.append(output);
                    }
                    in.close();
                    EntityUtils.consume(entity);
                    String responseString = responseBuf.toString();
                    JSONObject responseJson = new JSONObject(responseString);
                    // The reply must be a JSON object with a string "token"; otherwise the
                    // exception below turns it into CommunicationException.
                    String token = responseJson.getString("token");
                    return token;
                }
            }
        } catch (Exception e) {
            String msg = "ditechRestApiLogin: error: -> " + e.getMessage();
            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
    }

    private boolean ditechRestApiLogout(String token) {
        try {
            // Logout sends the same bearer token to the "logout" endpoint; true means status 200.
            URL url = ditechRestApiGetURL("logout");
            HttpGet httpGet = new HttpGet(url.toURI());
            httpGet.setHeader("Authorization", "Bearer " + token);
            try (CloseableHttpClient httpclient = HttpClients.createDefault();
                    CloseableHttpResponse response = httpclient.execute(httpGet)) {

                int responseCode = response.getCode();
                if (responseCode != 200) {
                    return false;
                } else {
                    System.out.println("Logout effettuato con successo!");
                    return true;
                }
            }
        } catch (Exception e) {
            String msg = "ditechRestApiLogout: error: -> " + e.getMessage();
            // Network or URL errors during logout throw rather than returning false.
            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
    }

    private URL ditechRestApiGetURL(String endpoint) {
        try {
            // For endpoint "logout" this produces the ditech.url setting + "/logout".
            URL url = new URL(TelbetixApiProperties.getInstance(connectorName).getProperty("ditech.url").trim() + "/" + endpoint);
            return url;
        } catch (MalformedURLException e) {
            // A malformed ditech.url surfaces as CommunicationException from whichever call built
            // the URL.
            String msg = "ditechRestApiGetURL: error: -> " + e.getMessage();
            throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
        }
    }

    @Override
    public TelbetixInternalResponse searchbytext(String textSearch) {
        // Text search is not supported by this connector.
        return getNotImplementedResponse();
    }

    @Override
    public void reloadActions() {
        // Hands null to the inherited action store; fetchActionList in this class reads the file
        // again on each call.
        this.setActions(null);
    }

    @Override
    public TelbetixInternalResponse executeAggregation(Action action) {
        // Aggregation is not supported here.
        return getNotImplementedResponse();
    }
}
