/*
 * Drives the running service over HTTP with the connector-name header set to kokos or ditech, and
 * checks how actions are listed, described, run and reloaded against fixed data. The kokos and
 * ditech helpers put /services in front of the path and add their connector headers, given to
 * Host.call as trailing name and value pairs. payload asserts a 200 before it unwraps the payload
 * object. The first test sleeps one second longer than Host.KOKOS_TOKEN_SECONDS, so the calls
 * after the sleep run once that interval has passed and must still answer 200.
 */
package com.telbetix.api.apiservice.it;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Actions through the kokos and ditech connectors and their stand-in servers (jobs 11 to 14). */
class KokosDitechIT {

    /**
     * Runs once before any test of this class, so every test here talks to the same started
     * service.
     */
    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    /**
     * Paths are given without /services, so one helper serves both the unversioned and the /v1
     * routes; no Authorization header is sent.
     */
    private static HttpResponse<String> kokos(String method, String path, String body) throws IOException {
        return Host.call(method, "/services" + path, body, "connector-name", "kokos");
    }

    private static HttpResponse<String> ditech(String method, String path, String body) throws IOException {
        // Unlike kokos, every ditech call carries an Authorization header; the ditech test ends by
        // showing that the same listing route answers 401 without it.
        return Host.call(method, "/services" + path, body, "connector-name", "ditech", "Authorization", "ditech-a39");
    }

    /**
     * Passing the body as the assertion message makes a non-200 answer report what the service
     * said, instead of failing later while parsing JSON.
     */
    private static JSONObject payload(HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body()).getJSONObject("payload");
    }

    @Test
    void kokosActionsRunThroughTheGatewayAndSurviveAnExpiredToken() throws Exception {
        // Three kokos actions are expected here, and the same count is checked again after
        // reloadActions.
        assertEquals(3, payload(kokos("GET", "/action-management/actions", null)).getJSONArray("actions").length());
        // The funParameters array is compared as text with its quotes stripped, so ["citta"] reads
        // [citta].
        assertEquals("[citta]", payload(kokos("GET", "/v1/action-management/action/clienti", null)).getJSONArray("funParameters")
                .toString().replace("\"", ""));

        // The Milano filter gives two rows in the first data block, and the second of them is
        // customer C003.
        JSONArray rows = payload(kokos("POST", "/action-management/runAction/clienti", "{\"parameters\":[{\"citta\":\"Milano\"}]}"))
                .getJSONArray("data").getJSONObject(0).getJSONArray("rows");
        assertEquals(2, rows.length());
        assertEquals("C003", rows.getJSONObject(1).getString("CODICE"));

        Thread.sleep((Host.KOKOS_TOKEN_SECONDS + 1) * 1000L);
        // Each parameter is sent as its own single-entry object in the parameters list; the
        // answer's CDATA field carries the reply text.
        JSONObject created = payload(kokos("POST", "/v1/action-management/runAction/nuovo-articolo",
                "{\"parameters\":[{\"codice\":\"A800\"},{\"descrizione\":\"Chiodo\"}]}"));
        assertEquals("*SUCCESS|ARART A800 created", created.getString("CDATA"));

        // clienti-ordini answers nested data: each customer object holds an ordini array, and each
        // order holds a righe array of lines.
        JSONObject customer = payload(kokos("POST", "/action-management/runAction/clienti-ordini", "{\"parameters\":[{\"citta\":\"Torino\"}]}"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("C002", customer.getString("CODICE"));
        JSONObject order = customer.getJSONArray("ordini").getJSONObject(0);
        assertEquals("O3", order.getString("NUMERO"));
        assertEquals("A100", order.getJSONArray("righe").getJSONObject(0).getString("ARTICOLO"));

        // reloadActions is checked only for its status; the listing after it must still count
        // three actions.
        assertEquals(200, kokos("GET", "/action-management/reloadActions", null).statusCode());
        assertEquals(3, payload(kokos("GET", "/v1/action-management/actions", null)).getJSONArray("actions").length());
    }

    @Test
    void ditechActionsCallTheirEndpointWithTheParameters() throws Exception {
        JSONArray actions = payload(ditech("GET", "/action-management/actions", null)).getJSONArray("actions");
        assertEquals(2, actions.length());
        assertEquals("GET", payload(ditech("GET", "/action-management/action/azienda", null)).getString("method"));

        JSONArray customers = payload(ditech("POST", "/action-management/runAction/clienti", "{\"parameters\":[{\"citta\":\"Bologna\"}]}"))
                .getJSONArray("response");
        assertEquals(2, customers.length());
        assertEquals("Gamma", customers.getJSONObject(1).getString("nome"));
        assertEquals("Ditta Uno spa", payload(ditech("POST", "/v1/action-management/runAction/azienda", "{}")).getString("ragioneSociale"));

        assertEquals(200, ditech("GET", "/v1/action-management/reloadActions", null).statusCode());
        assertEquals(401, Host.call("GET", "/services/action-management/actions", null, "connector-name", "ditech").statusCode());
    }

    @Test
    void aKokosRequestLeavesTheTelbetixConnectionSettingsAlone() throws Exception {
        payload(kokos("POST", "/action-management/runAction/clienti", "{\"parameters\":[{\"citta\":\"Torino\"}]}"));
        HttpResponse<String> telbetix = Host.call("GET", "/services/entity-management/orders/O1", null, "Authorization", "telbetix-key");
        assertEquals(200, telbetix.statusCode(), telbetix.body());
    }
}
