/*
 * Serves REST operations over the actions a connector holds: listing them, fetching one by alias,
 * reloading them, and running one. Listing and fetching serialise Action objects with Gson,
 * convert the JSON into plain objects with ConversionUtils, and wrap them in a
 * TelbetixHTTPResponseGet with status OK. Running reads a JSON body of parameters and applies the
 * action's optional pre-transformer. It then substitutes parameter values into the [name]
 * placeholders of a cloned action's fun and of any nested nodes, and hands the result to the
 * connector as an aggregation or a single action.
 */
package com.telbetix.api.apiservice.v1;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;
import com.telbetix.api.apiservice.interfaces.ActionManagementInterface;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.ActionParameter;
import com.telbetix.api.apiservice.models.actions.pre.PreTransformerContext;
import com.telbetix.api.apiservice.models.exceptions.NotFoundException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseGet;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.Response;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class TelbetixApiActionManagement implements ActionManagementInterface {

    // Utilities
    protected static final Logger LOGGER = LoggerFactory.getLogger(TelbetixApiActionManagement.class);

    /**
     * Gets a JSONArray of action and than returns the REST (JSON) that rappresent the actions array.
     * "{\"actions\":[{\"alias\":\"a0468\",\"fun\":\"STARTAZAmFCrud( 0468 )\",\"jdbc_class\":...]}"
     *
     * @param connector
     * @return A rest Response.
     */
    @Override
    public Response actions(TelbetixApiConnector connector) {
        Response vMethodResp = null;

        // Gson yields a JSON array, which is wrapped in an object under "actions" so that
        // JSONObject can parse it.
        String contentJson = new Gson().toJson(connector.getActions());
        contentJson = "{ \"actions\": " + contentJson + "}";

        Object objRet = ConversionUtils.jsonToObject(new JSONObject(contentJson));

        TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, TelbetixApiConfig.MSG012, TelbetixApiConfig.MSG001, 10, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);
        vMethodResp = Response.status(Response.Status.OK).type("application/json").entity(response).build();

        return vMethodResp;
    }

    /**
     * Gets a specific name of an action and than returns the REST (JSON) that rappresent the action.
     *
     * @param connector
     * @param aKeys String name of the action
     * @return A rest Response.
     */
    @Override
    public Response availableActions(TelbetixApiConnector connector, String aKeys) {
        Response vMethodResp = null;

        List<Action> list = connector.getActions();
        // Aliases are compared with equals, so matching is case-sensitive, and with repeated
        // aliases the first one in the list wins.
        Action action = list.stream().filter(el -> el.getAlias().equals(aKeys)).findFirst()
                .orElseThrow(() -> new NotFoundException(new TelbetixInternalResponse("action-management: error: -> action not found", TelbetixApiConfig.MSG012)));

        String contentJson = new Gson().toJson(action);
        Object objRet = ConversionUtils.jsonToObject(new JSONObject(contentJson));
        TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, TelbetixApiConfig.MSG012, TelbetixApiConfig.MSG001, 10, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);
        vMethodResp = Response.status(Response.Status.OK).type("application/json").entity(response).build();

        return vMethodResp;
    }



    /**
     * Run the action specified in parameters.
     *
     * @param requestContext
     * @param connector
     * @return A rest Response.
     */
    @Override
    public Response runAction(ContainerRequestContext requestContext, TelbetixApiConnector connector) {
        Response vMethodResp = null;
        // The "key-field" path parameter carries the alias of the action to run.
        String aKeys = requestContext.getUriInfo().getPathParameters().getFirst("key-field");
        JSONObject jsonObjectParameters = null;
        if (requestContext.hasEntity()) {
            try {
                // The body is read fully as UTF-8 and must be a JSON object; a read or parse error
                // becomes a NotFoundException carrying MSG014.
                jsonObjectParameters = new JSONObject(IOUtils.toString(requestContext.getEntityStream(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                String msg = "parsing error";
                throw new NotFoundException(new TelbetixInternalResponse(msg, TelbetixApiConfig.MSG014));
            }
        } else {
            // A request without a body is treated as an empty parameter list, so the later steps
            // run unchanged.
            jsonObjectParameters = new JSONObject("{\"parameters\": []}");
        }
        LOGGER.info("action-management-runAction: begin");

        List<Action> list = connector.getActions();
        Action action = list.stream().filter(el -> el.getAlias().equals(aKeys)).findFirst()
                .orElseThrow(() -> new NotFoundException(new TelbetixInternalResponse("action-management: error: -> action not found", TelbetixApiConfig.MSG012)));
        boolean isMultiFun = false;
        // Any non-null nodes value selects the aggregation path, even an empty array.
        if (action.getNodes() != null)
            isMultiFun = true;
        /**
         * Apply ITransformerPre.
         */
        String resultPreTransformerString = null;
        if (action.getTransformerPre() != null) {
            LOGGER.info(" PRE-Transformer:" + action.getTransformerPre().getClass().toString());
            PreTransformerContext preContext = new PreTransformerContext(requestContext);
            preContext.setJsonObjectParameters(jsonObjectParameters);
            // The pre-transformer sees the request context and the parsed body; its string result
            // is added below as an extra parameter.
            resultPreTransformerString = action.getTransformerPre().pre(preContext);
        }
        /**
         * Create action parameter object with the input parameters.
         */
        List<ActionParameter> parametersList = new ArrayList<>();
        // Expected shape is {"parameters":[{"name":"value"},...]}; a body without "parameters"
        // gives no parameters. Each element contributes only its first key, and an element with no
        // keys makes keys().next() throw NoSuchElementException.
        if (jsonObjectParameters.has("parameters")) {
            JSONArray parameters = jsonObjectParameters.getJSONArray("parameters");
            for (int i = 0; i < parameters.length(); i++) {
                JSONObject parameterObj = parameters.getJSONObject(i);
                String key = parameterObj.keys().next();
                String value = parameterObj.get(key).toString();
                // Values that ConversionUtils.isValidJson accepts are Base64-encoded from their
                // UTF-8 bytes before substitution; for example, an accepted value {"a":1} is
                // inserted as eyJhIjoxfQ==.
                if(ConversionUtils.isValidJson(value)){
                    value = Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
                }
                ActionParameter actionParameter = new ActionParameter(key, value);
                parametersList.add(actionParameter);
            }
        }
        /**
         * Add PRE_transformer value to the input parameters.
         */
        if (resultPreTransformerString != null && !resultPreTransformerString.isEmpty()) {
            // The pre-transformer output becomes parameter "PRE_<alias>", so for alias a0468 the
            // fun can use [PRE_a0468]. It is appended last, and replaceVariables takes the first
            // match, so an input parameter with the same name takes precedence.
            parametersList.add(new ActionParameter("PRE_" + action.getAlias(), resultPreTransformerString));
        }

        // connector response
        TelbetixInternalResponse connResp = null;

        // Substitutions are written to the clone through setFun and setNodes, leaving the fun of
        // the Action returned by getActions with its placeholders for later runs.
        Action singleAction = (Action) action.clone();
        if (isMultiFun) {

            // replace global fun
            String funNew = this.replaceVariables(parametersList, action.getFun());
            singleAction.setFun(funNew);

            // replace nodes fun
            singleAction.setNodes(new JSONArray(action.getNodes().toString()));
            replaceNodesVars(singleAction.getNodes(), parametersList);

            connResp = connector.executeAggregation(singleAction);

        } else {
            String funNew = this.replaceVariables(parametersList, action.getFun());

            singleAction.setFun(funNew);

            if (action.getTransformerPost() != null) {
                // The post-transformer, when present, goes to the connector together with the
                // substituted single action.
                connResp = connector.executeAction(singleAction, action.getTransformerPost());
            } else {
                connResp = connector.executeAction(singleAction, null);
            }
        }


        JSONObject vResp = connResp.getJsonResponse();
        LOGGER.debug(String.format("action-management-runAction: internal response -> %s", vResp));

        // check if response just CDATA, cleanup structure
        if (vResp.has("CDATA") &&  ConversionUtils.isValidJson(vResp.get("CDATA").toString())) {
            vResp = vResp.getJSONObject("CDATA");
            Object objRet = ConversionUtils.jsonToObject(vResp);

            vMethodResp = Response.status(connResp.getStatus()).type("application/json").entity(objRet).build();
        } else {
            Object objRet = ConversionUtils.jsonToObject(vResp);
            TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, TelbetixApiConfig.MSG012, TelbetixApiConfig.MSG001, 50, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, objRet);
            // The envelope always states Status.OK, while the HTTP status line takes the
            // connector's status.
            vMethodResp = Response.status(connResp.getStatus()).type("application/json").entity(response).build();
        }

        LOGGER.debug(String.format("action-management-runAction: http response -> %s", vMethodResp));
        LOGGER.info("action-management-runAction: end");

        return vMethodResp;
    }

    /**
     * Reload the actions of the connector.
     *
     * @param connector
     * @return A REST (JSON) Response.
     */
    @Override
    public Response reloadActions(TelbetixApiConnector connector) {
        Response vMethodResp = null;

        // After the reload, a fixed OK envelope with a null payload is returned.
        connector.reloadActions();

        TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO, TelbetixApiConfig.MSG012, TelbetixApiConfig.MSG001, 10, Response.Status.OK, TelbetixHTTPResponse.TelbetixMessageMode.TN, null);
        vMethodResp = Response.status(Response.Status.OK).type("application/json").entity(response).build();

        return vMethodResp;
    }

    /**
     * Replace the [name] placeholders of the fun with the matching input parameter values.
     *
     * @param parametersList
     * @param fun
     * @return fun with replaced parameters. "STARTAZ5BICrud( first:a second:b )"
     */
    private String replaceVariables(List<ActionParameter> parametersList, String fun) {
        // Placeholders are found by scanning the original fun while replacements accumulate in
        // funNew, so inserted values that contain brackets are not scanned again. String.replace
        // swaps every occurrence of a name, and names without a parameter become empty. For
        // example, "X( first:[p1] second:[p2] )" with only p1=a gives "X( first:a second: )".
        String funNew = fun;
        try {

            // replace global fun
            Pattern p = Pattern.compile("\\[(.*?)\\]");
            Matcher m = p.matcher(fun);
            while (m.find()) {
                //m.group(1) contains field to replace
                //search in a list with fields parameters
                ActionParameter actionParameter = parametersList.stream().filter(par -> par.getParameterCode().equals(m.group(1))).findFirst().orElse(null);
                if (actionParameter != null) {
                    funNew = funNew.replace("[" + m.group(1) + "]", actionParameter.getParameterValue());
                } else {
                    funNew = funNew.replace("[" + m.group(1) + "]", "");
                }
            }

        } catch (Exception e) {

            String msg = "parsing error";
            throw new NotFoundException(new TelbetixInternalResponse(msg, TelbetixApiConfig.MSG002));
        }

        return funNew;
    }

    /**
     * Replace a JSON object nodes with their new values.
     *
     * @param nodes
     * @param parametersList
     */
    private void replaceNodesVars(JSONArray nodes, List<ActionParameter> parametersList) {


        // Each node must have a string "fun"; getString throws JSONException otherwise, and that
        // exception is outside replaceVariables' try, so it propagates unwrapped. Nested
        // "Relations" arrays are handled depth-first with the same parameters.
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            // get node function and replace with request data
            String funNew = this.replaceVariables(parametersList, node.getString("fun"));
            node.put("fun", funNew);

            // node has Relations
            if (node.has("Relations"))
                replaceNodesVars(node.getJSONArray("Relations"), parametersList);

        }

    }
}
