/*
 * Serves generic create, read, update and delete on backend entities through a connector. Each
 * method first resolves the backend class for the entity type via the inherited getClass, passing
 * the operation's message code and the HTTP method in use. It then makes one connector call and
 * wraps the result in a typed response body. Reads convert the backend JSON into a plain object
 * for the body. Writes inspect a result field in the backend reply and either return success or
 * throw ConflictException, which ConflictExceptionMapper turns into a 409. The HTTP status of
 * every successful reply is the connector's status.
 */
package com.telbetix.api.apiservice.v1;

import com.telbetix.api.apiservice.TelbetixApi;
import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.connectors.TelbetixApiConnector;
import com.telbetix.api.apiservice.filters.TelbetixApiRest;
import com.telbetix.api.apiservice.interfaces.EntityManagementInterface;
import com.telbetix.api.apiservice.models.exceptions.ConflictException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponse;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseDelete;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponseGet;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponsePost;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixHTTPResponsePut;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import java.util.Hashtable;

import org.json.JSONObject;

public class TelbetixApiEntityManagement extends TelbetixApi implements EntityManagementInterface {

    @Override
    public Response entityManagement(TelbetixApiConnector connector, String aEntityType, String aWhere, String aSelect) {

        Response vMethodResp = null;

        // Recupero la classe a partire dall'entità
        String vClass = getClass(aEntityType, TelbetixApiConfig.MSG002, TelbetixApiConfig.AllowedMethods.GET, connector);

        // Query verso il backend
        TelbetixInternalResponse connResp = connector.queryEntityList(vClass, aWhere, aSelect, false);

        JSONObject vResp = connResp.getJsonResponse();

        // The JSON is turned into text and parsed again by ConversionUtils, so the body carries an
        // Object built from that text rather than the JSONObject itself.
        Object objRet = ConversionUtils.jsonToObject(vResp.toString());

        // The body always reports OK, gravity INFO and code 50. The HTTP status set below comes
        // from the connector, so the two differ whenever the backend answers with another status.
        TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO,
                TelbetixApiConfig.MSG002,
                TelbetixApiConfig.MSG001,
                50,
                Response.Status.OK,
                TelbetixHTTPResponse.TelbetixMessageMode.TN,
                objRet);

        vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();

        return vMethodResp;
    }

    @Path("/entity-management/{entity-type}/{key-field}")
    @GET
    @TelbetixApiRest
    @Override
    public Response entityManagementById(TelbetixApiConnector connector, String aEntityType, String aKeys, String aSelect) {
        Response vMethodResp = null;

        // Recupero la classe a partire dall'entità
        String vClass = getClass(aEntityType, TelbetixApiConfig.MSG002, TelbetixApiConfig.AllowedMethods.GET, connector);

        // Query verso il backend
        TelbetixInternalResponse connResp = connector.queryEntityById(vClass, aKeys, aSelect, false);

        JSONObject vResp = connResp.getJsonResponse();

        Object objRet = ConversionUtils.jsonToObject(vResp.toString());

        TelbetixHTTPResponse response = new TelbetixHTTPResponseGet(TelbetixHTTPResponse.TelbetixHttpGravity.INFO,
                TelbetixApiConfig.MSG002,
                TelbetixApiConfig.MSG001,
                50,
                Response.Status.OK,
                TelbetixHTTPResponse.TelbetixMessageMode.TN,
                objRet);

        vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();

        return vMethodResp;
    }

    @Path("/entity-management/{entity-type}")
    @POST
    @TelbetixApiRest
    @Override
    public Response entityManagementPost(TelbetixApiConnector connector, String aEntityType, String aItem) {
        Response vMethodResp = null;

        // Recupero la classe a partire dall'entità
        String vClass = getClass(aEntityType, TelbetixApiConfig.MSG003, TelbetixApiConfig.AllowedMethods.POST, connector);

        // Query verso il backend
        TelbetixInternalResponse connResp = connector.queryEntityWrite(vClass, new Hashtable<>(), aItem);

        JSONObject vResp = connResp.getJsonResponse();

        // Expects the shape UiTelbetix.Righe.Riga.Fld; a missing level throws JSONException or
        // ClassCastException, which falls to the runtime mapper as 500.
        JSONObject jsonUiTelbetix = (JSONObject) vResp.get("UiTelbetix");
        JSONObject jsonRighe   = (JSONObject) jsonUiTelbetix.get("Righe");
        JSONObject jsonRiga    = (JSONObject) jsonRighe.get("Riga");

        String jsonResultString = jsonRiga.getString("Fld");

        // The result field is pipe-separated, and only its first segment is tested. For example,
        // "*SUCCESS|x" splits into ["*SUCCESS", "x"] and succeeds, while "ABC|x" fails. An empty
        // string splits into [""], so arSplit[0] always exists and simply fails the test.
        String[] arSplit = jsonResultString.split("\\|");

        // contains is used rather than equals, so any first segment that includes *SUCCESS
        // anywhere counts as success.
        if (arSplit[0].contains("*SUCCESS")) {

            // Here the body's status is the connector's status, whereas both read methods always
            // put OK in the body.
            TelbetixHTTPResponse response = new TelbetixHTTPResponsePost(TelbetixHTTPResponse.TelbetixHttpGravity.INFO,
                    TelbetixApiConfig.MSG003,
                    TelbetixApiConfig.MSG001,
                    50,
                    connResp.getStatus(),
                    TelbetixHTTPResponse.TelbetixMessageMode.TN);

            vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();
            return vMethodResp;

        } else {

            // Any non-success result is reported as the entity already existing. It leaves as a
            // ConflictException, which becomes a 409 whose text is this message.
            String msg = "Resourse-POST: error: -> entity already exists";
            throw new ConflictException(new TelbetixInternalResponse(msg, TelbetixApiConfig.MSG003));

        }

    }

    @TelbetixApiRest
    @PUT
    @Path("/entity-management/{entity-type}/{key-field}")
    @Override
    public Response entityManagementPut(TelbetixApiConnector connector, String aEntityType, String aItem, String aKeys) {
        Response vMethodResp = null;

        // Recupero la classe a partire dall'entità
        String vClass = getClass(aEntityType, TelbetixApiConfig.MSG009, TelbetixApiConfig.AllowedMethods.PUT, connector);

        // Query verso il backend
        TelbetixInternalResponse connResp = connector.queryEntityUpdate(vClass, aItem, aKeys);

        JSONObject vResp = connResp.getJsonResponse();

        // Reads the same UiTelbetix.Righe.Riga.Fld shape as the POST path and fails the same way
        // when a level is missing.
        JSONObject jsonUiTelbetix = (JSONObject) vResp.get("UiTelbetix");
        JSONObject jsonRighe   = (JSONObject) jsonUiTelbetix.get("Righe");
        JSONObject jsonRiga    = (JSONObject) jsonRighe.get("Riga");

        String jsonResultString = jsonRiga.getString("Fld");

        String[] arSplit = jsonResultString.split("\\|");

        // Any first segment without *SUCCESS is reported as a missing entity, but is still mapped
        // to 409 rather than 404.
        if (arSplit[0].contains("*SUCCESS")) {

            TelbetixHTTPResponse response = new TelbetixHTTPResponsePut(TelbetixHTTPResponse.TelbetixHttpGravity.INFO,
                    TelbetixApiConfig.MSG009,
                    TelbetixApiConfig.MSG001,
                    50,
                    connResp.getStatus(),
                    TelbetixHTTPResponse.TelbetixMessageMode.TN);

            vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();
            return vMethodResp;

        } else {

            String msg = "Resourse-PUT: error: -> entity does not exists";

            throw new ConflictException(new TelbetixInternalResponse(msg, TelbetixApiConfig.MSG009));

        }

    }

    @TelbetixApiRest
    @DELETE
    @Path("/entity-management/{entity-type}/{key-field}")
    @Override
    public Response entityManagementDelete(TelbetixApiConnector connector, String aEntityType, String aKeys) {
        Response vMethodResp = null;

        // Recupero la classe a partire dall'entità
        String vClass = getClass(aEntityType, TelbetixApiConfig.MSG006, TelbetixApiConfig.AllowedMethods.DELETE, connector);

        // Query verso il backend
        TelbetixInternalResponse connResp = connector.queryEntityDelete(vClass, aKeys);

        JSONObject vResp = connResp.getJsonResponse();

        JSONObject jsonUiTelbetix = (JSONObject) vResp.get("UiTelbetix");
        JSONObject jsonRighe   = (JSONObject) jsonUiTelbetix.get("Righe");
        JSONObject jsonRiga    = (JSONObject) jsonRighe.get("Riga");

        String jsonResultString = jsonRiga.getString("Fld");

        String[] arSplit = jsonResultString.split("\\|");

        // Uses the same first-segment *SUCCESS test as create and update.
        if (arSplit[0].contains("*SUCCESS")) {

            TelbetixHTTPResponse response = new TelbetixHTTPResponseDelete(TelbetixHTTPResponse.TelbetixHttpGravity.INFO,
                    TelbetixApiConfig.MSG006,
                    TelbetixApiConfig.MSG001,
                    50,
                    connResp.getStatus(),
                    TelbetixHTTPResponse.TelbetixMessageMode.TN);

            vMethodResp = Response.status(connResp.getStatus()).type(MediaType.APPLICATION_JSON).entity(response).build();
            return vMethodResp;

        } else {

            String msg = "Resourse-DELETE: error: -> entity does not exists";

            // The exception carries MSG004 as its operation, and ConflictExceptionMapper copies
            // that value into the error body.
            throw new ConflictException(new TelbetixInternalResponse(msg, TelbetixApiConfig.MSG004));

        }

    }

}
