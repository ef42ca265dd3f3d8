/*
 * Exercises behaviour that spans the whole service over HTTP: unpacking and logging at startup,
 * the entity list and its authorization, the OpenAPI document and CORS headers, the JSON bodies of
 * error answers, and the trust store written from the settings. Host.start runs once for the
 * class. Several tests make one authorized call before they inspect files under Host.HOME,
 * Host.SETTINGS or Host.TRUST_STORE, so those checks always follow at least one handled request.
 */
package com.telbetix.api.apiservice.it;

import static com.telbetix.api.apiservice.it.Host.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Start, available services, OpenAPI, CORS, the error mappers and the trust store (jobs 1, 7, 15 to 18). */
class ServiceIT {

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    @Test
    void startUnpacksConfZipIntoTheEtcRootAndLogsThroughItsLogback() throws Exception {
        // The unpacked logback.xml must already sit under api/ in the settings tree.
        assertTrue(Files.exists(Host.SETTINGS.resolve("api/logback.xml")));
        call("GET", "/services/entity-utilities/availableServices", null, "Authorization", "telbetix-key");
        // The log file lives under var/telbetix-rest-api/api/log of Host.HOME and must mention
        // feedEntityListFromJson after an availableServices call.
        Path log = Host.HOME.resolve("var/telbetix-rest-api/api/log/telbetix-rest-api.log");
        assertTrue(Files.readString(log).contains("feedEntityListFromJson"));
    }

    @Test
    void availableServicesAnswersTheEntityListForEitherKeyAndRefusesOtherCallers() throws Exception {
        // The second key, telbetix-key-2, is accepted as well as telbetix-key.
        HttpResponse<String> response = call("GET", "/services/v1/entity-utilities/availableServices", null,
                "Authorization", "telbetix-key-2");
        assertEquals(200, response.statusCode());
        // Paths.get resolves against the working directory, so this test must run from the module
        // folder that holds src/main/webapp; both sides are compared as maps, so key order and
        // formatting do not matter.
        String shipped = Files.readString(Paths.get("src/main/webapp/swagger/models/apiEntities.json"));
        assertEquals(new JSONObject(shipped).toMap(), new JSONObject(response.body()).getJSONObject("payload").toMap());

        // With no Authorization header the answer is 401 with an Error field, not the messages
        // array that the other errors use.
        HttpResponse<String> missing = call("GET", "/services/v1/entity-utilities/availableServices", null);
        assertEquals(401, missing.statusCode());
        assertEquals("Unauthorized to access Telbetix Rest API", new JSONObject(missing.body()).getString("Error"));
    }

    @Test
    void openApiDescribesTheRoutesAndResponsesCarryTheCorsHeaders() throws Exception {
        HttpResponse<String> response = call("GET", "/openapi.json", null);
        JSONObject paths = new JSONObject(response.body()).getJSONObject("paths");
        // Route templates such as {version} and {key-field} stay unexpanded in the document's
        // paths.
        assertTrue(paths.has("/services/{version}/entity-management/{entity-type}/{key-field}"));
        assertTrue(paths.has("/services/action-management/runAction/{key-field}"));
        // The CORS headers are read from the same openapi answer; orElse("") makes a missing
        // header fail the assertion instead of throwing.
        assertEquals("*", response.headers().firstValue("Access-Control-Allow-Origin").orElse(""));
        assertTrue(response.headers().firstValue("Access-Control-Allow-Headers").orElse("").contains("connector-name"));
    }

    @Test
    void errorsAnswerTheMappersJsonWithTheirStatus() throws Exception {
        // A parameters entry that is a number rather than an object gives 500, with gravity ERROR
        // and responseType 500 in the first message.
        HttpResponse<String> unusable = call("POST", "/services/action-management/runAction/articoli", "{\"parameters\":[5]}",
                "Authorization", "telbetix-a39");
        assertEquals(500, unusable.statusCode());
        JSONObject message = new JSONObject(unusable.body()).getJSONArray("messages").getJSONObject(0);
        assertEquals("ERROR", message.getString("gravity"));
        assertEquals(500, message.getInt("responseType"));

        // An unknown action gives 404 both on runAction and on the v1 action description route.
        HttpResponse<String> unknownAction = call("POST", "/services/action-management/runAction/no-such-action", "{}",
                "Authorization", "telbetix-a39");
        assertEquals(404, unknownAction.statusCode());
        assertEquals(404, new JSONObject(unknownAction.body()).getJSONArray("messages").getJSONObject(0).getInt("responseType"));
        assertEquals(404, call("GET", "/services/v1/action-management/action/no-such-action", null,
                "Authorization", "telbetix-a39").statusCode());

        // A body that is not JSON gives 400, and the first message's fullText names stringToJson.
        HttpResponse<String> badBody = call("POST", "/services/entity-management/customers", "not json", "Authorization", "telbetix-key");
        assertEquals(400, badBody.statusCode());
        assertTrue(new JSONObject(badBody.body()).getJSONArray("messages").getJSONObject(0).getString("fullText").contains("stringToJson"));

        // searchbytext under the kokos connector answers 501.
        HttpResponse<String> notImplemented = call("GET", "/services/searchbytext?text=x", null,
                "connector-name", "kokos", "Authorization", "kokos-key");
        assertEquals(501, notImplemented.statusCode());
    }

    @Test
    void sslSettingsWriteTheTrustStoreFromTheCertificatesFolder() throws Exception {
        call("GET", "/services/entity-utilities/availableServices", null, "Authorization", "telbetix-key");
        // The store is opened with the default keystore type and the password changeit, and it
        // must hold a certificate entry under the alias localhost.
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = Files.newInputStream(Host.TRUST_STORE)) {
            trustStore.load(in, "changeit".toCharArray());
        }
        assertTrue(trustStore.isCertificateEntry("localhost"));
    }
}
