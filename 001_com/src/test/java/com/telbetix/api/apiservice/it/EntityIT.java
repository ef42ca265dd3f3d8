/*
 * Calls the entity-management and entity-utilities routes of the deployed war over HTTP with the
 * telbetix REST key, using both the /v1 and the plain route forms. The create, update and delete
 * test works on its own code, A910, and ends with it deleted. Method order follows @Order, and
 * only the schema test has one. MAX_VALUE sorts it after the unannotated tests, because it
 * rewrites the customer aliases that the list test expects.
 */
package com.telbetix.api.apiservice.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Entity management and entity utilities through the telbetix connector (jobs 2 to 6, 8 and 9). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EntityIT {

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    private static HttpResponse<String> call(String method, String path, String body) throws IOException {
        return Host.call(method, "/services" + path, body, "Authorization", "telbetix-key");
    }

    /**
     * Fails with the body shown unless the status is 200, then returns payload.rows.
     */
    private static JSONArray rows(HttpResponse<String> response) {
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body()).getJSONObject("payload").getJSONArray("rows");
    }

    /**
     * The fullText of the first message, where error responses carry their text.
     */
    private static String fld(HttpResponse<String> response) {
        return new JSONObject(response.body()).getJSONArray("messages").getJSONObject(0).getString("fullText");
    }

    @Test
    void listFiltersByWhereAddsTheSelectedFieldsAndUsesTheSchemaAliases() throws Exception {
        // At least three rows, not an exact count, since another test adds an item.
        JSONArray all = rows(call("GET", "/v1/entity-management/items", null));
        assertTrue(all.length() >= 3);
        assertEquals("Vite M6", all.getJSONObject(0).getString("DESCR"));

        // where is URL-encoded CITTA = 'Milano', and select adds FIDO and ATTIVO. Fields with a
        // schema alias come back under it, so RAGSOC appears as companyName and CITTA as city.
        JSONArray milano = rows(call("GET", "/entity-management/customers?where=CITTA%20%3D%20'Milano'&select=FIDO,ATTIVO", null));
        assertEquals(2, milano.length());
        assertEquals("Rossi srl", milano.getJSONObject(0).getString("companyName"));
        assertEquals("Milano", milano.getJSONObject(1).getString("city"));
        assertEquals("NO", milano.getJSONObject(1).getString("ATTIVO"));
        assertFalse(milano.getJSONObject(0).has("RAGSOC"));

        // An entity name that is not managed gets 404 with the getClass error text.
        HttpResponse<String> unknown = call("GET", "/entity-management/suppliers", null);
        assertEquals(404, unknown.statusCode());
        assertEquals("getClass: error: -> entity not managed", fld(unknown));
    }

    @Test
    void getByKeyAnswersThatRecord() throws Exception {
        // A record fetched by key comes back as a one-row array, and TOTALE keeps its two decimals
        // as text.
        JSONArray record = rows(call("GET", "/v1/entity-management/orders/O3", null));
        assertEquals(1, record.length());
        assertEquals("C002", record.getJSONObject(0).getString("CLIENTE"));
        assertEquals("2.40", record.getJSONObject(0).getString("TOTALE"));
    }

    @Test
    void createUpdateAndDeleteChangeTheRecordsAndRefuseWhatCannotBeDone() throws Exception {
        // Creates A910 and finds it by a where filter; a second POST with the same code is refused
        // with 409.
        assertEquals(200, call("POST", "/entity-management/items", "{\"CODICE\":\"A910\",\"DESCR\":\"Dado M10\",\"UM\":\"PZ\"}").statusCode());
        assertEquals(1, rows(call("GET", "/entity-management/items?where=CODICE%20%3D%20'A910'", null)).length());
        HttpResponse<String> again = call("POST", "/v1/entity-management/items", "{\"CODICE\":\"A910\",\"DESCR\":\"Dado\"}");
        assertEquals(409, again.statusCode());
        assertEquals("Resourse-POST: error: -> entity already exists", fld(again));

        // PUT changes only the field sent. Updating a code that does not exist gets 409, not 404.
        assertEquals(200, call("PUT", "/v1/entity-management/items/A910", "{\"PREZZO\":\"0.80\"}").statusCode());
        assertEquals("0.80", rows(call("GET", "/entity-management/items/A910", null)).getJSONObject(0).getString("PREZZO"));
        assertEquals(409, call("PUT", "/entity-management/items/A911", "{\"PREZZO\":\"1\"}").statusCode());

        // After DELETE, a GET by key answers 200 with no rows rather than 404, and deleting again
        // gets 409.
        assertEquals(200, call("DELETE", "/entity-management/items/A910", null).statusCode());
        assertEquals(0, rows(call("GET", "/entity-management/items/A910", null)).length());
        assertEquals(409, call("DELETE", "/v1/entity-management/items/A910", null).statusCode());
    }

    @Test
    void introspectAnswersTheClassFields() throws Exception {
        // introspect lists the class's fields as rows with Cod and Ogg: orders has four, and
        // TOTALE, with Ogg NR, is last.
        JSONArray fields = rows(call("GET", "/v1/entity-utilities/orders/introspect", null));
        assertEquals(4, fields.length());
        assertEquals("TOTALE", fields.getJSONObject(3).getString("Cod"));
        assertEquals("NR", fields.getJSONObject(3).getString("Ogg"));
    }

    /** Last, since it gives the customers their codes as aliases. */
    @Test
    @Order(Integer.MAX_VALUE)
    void schemaIsWrittenKeepsTheAliasesAndReloadsTheEntityList() throws Exception {
        // writeJson and overwriteAlias are sent as the strings yes and no. Without overwrite, the
        // existing alias companyName is kept, and FIDO's type comes from its ogg.
        HttpResponse<String> response = call("POST", "/entity-utilities/customers/C001/schema",
                "{\"writeJson\":\"yes\",\"overwriteAlias\":\"no\"}");
        assertEquals(200, response.statusCode(), response.body());
        JSONObject properties = new JSONObject(response.body()).getJSONObject("payload").getJSONObject("properties");
        assertEquals("companyName", properties.getJSONObject("RAGSOC").getString("alias"));
        assertEquals("int32", properties.getJSONObject("FIDO").getString("type"));

        // Overwriting turns each alias back into the field code, and the entity list is reloaded,
        // so RAGSOC is now returned under its own name.
        call("POST", "/v1/entity-utilities/customers/C001/schema", "{\"writeJson\":\"yes\",\"overwriteAlias\":\"yes\"}");
        JSONObject customer = rows(call("GET", "/entity-management/customers/C001", null)).getJSONObject(0);
        assertEquals("Rossi srl", customer.getString("RAGSOC"));
    }
}
