/*
 * Calls the action and search-by-text routes of the deployed war over HTTP; Host starts the
 * program once for the whole suite. Action routes get the telbetix-a39 key and search gets
 * telbetix-key, and both the /v1 and the plain route forms are used. The first test deletes the
 * telbetix.actions storage file so that the actions load from the business system. It then edits
 * that file to show that only a reload picks up stored actions, and that a relation's rows are
 * nested in the parent rows.
 */
package com.telbetix.api.apiservice.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Actions and search by text through the telbetix connector (jobs 10 to 14). */
class ActionIT {

    /**
     * The file that loaded actions are written to, in the settings folder Host prepares. Tests
     * read and rewrite it directly.
     */
    private static final Path STORAGE = Host.SETTINGS.resolve("telbetix.actions");

    @BeforeAll
    static void start() throws Exception {
        Host.start();
    }

    private static HttpResponse<String> call(String method, String path, String body) throws IOException {
        // Action routes need an A39 key; the last test shows telbetix-key being refused on them.
        return Host.call(method, "/services" + path, body, "Authorization", "telbetix-a39");
    }

    private static JSONObject run(String alias, String parameters) throws IOException {
        // Parameters are a JSON array with one object per placeholder, sent as the parameters
        // field of the body. The call must answer 200, and the whole body is parsed.
        HttpResponse<String> response = call("POST", "/action-management/runAction/" + alias, "{\"parameters\":" + parameters + "}");
        assertEquals(200, response.statusCode(), response.body());
        return new JSONObject(response.body());
    }

    private static JSONArray aliases() throws IOException {
        HttpResponse<String> response = call("GET", "/v1/action-management/actions", null);
        assertEquals(200, response.statusCode(), response.body());
        JSONArray actions = new JSONObject(response.body()).getJSONObject("payload").getJSONArray("actions");
        JSONArray aliases = new JSONArray();
        // Keeps the aliases in the order the actions list gives them, which the assertions below
        // compare as text.
        actions.forEach(a -> aliases.put(((JSONObject) a).getString("alias")));
        return aliases;
    }

    @Test
    void actionsComeFromTheBusinessSystemThenFromTheStorageItWrote() throws Exception {
        // With no storage file, reloadActions is expected to fetch the actions from the business
        // system and write them to that file.
        Files.deleteIfExists(STORAGE);
        call("GET", "/action-management/reloadActions", null);
        // The five aliases in exactly this order. The stored text must also keep each action's
        // transformerPre class name.
        assertEquals("[\"clienti-per-citta\",\"albero-clienti\",\"salva-richiesta\",\"leggi-documento\",\"articoli\"]",
                aliases().toString());
        String stored = Files.readString(STORAGE);
        assertTrue(stored.contains("\"transformerPre\":\"com.telbetix.api.apiservice.models.actions.pre.TransformerB64FromHttpRequestPre\""));

        // Appends a sixth action, clienti-ordini, whose Relations entry named ordini is expected
        // to nest its rows in each row of the main fun under that name.
        JSONArray storage = new JSONArray(stored);
        storage.put(new JSONObject().put("alias", "clienti-ordini").put("funParameters", new JSONArray())
                .put("fun", "F(EXB;LOA10_SE;ELE) 1(;;) INPUT(OG(CNCLI) LI(*) WHR(CODICE = 'C001')) P(RPa(5))")
                .put("Relations", new JSONArray().put(new JSONObject().put("name", "ordini")
                        .put("fun", "F(EXB;LOA10_SE;ELE) 1(;;) INPUT(OG(V5ORD) LI(*) WHR(CLIENTE = '{CODICE}')) P(RPa(5))"))));
        Files.writeString(STORAGE, storage.toString());
        // Editing the file alone changes nothing: the loaded list keeps its five aliases until
        // reloadActions is called, here through its /v1 route.
        assertEquals(5, aliases().length(), "loaded actions stay until they are reloaded");
        assertEquals(200, call("GET", "/v1/action-management/reloadActions", null).statusCode());
        JSONArray reloaded = aliases();
        // The stored action comes after the five, at index 5.
        assertEquals("clienti-ordini", reloaded.getString(5));

        JSONObject action = new JSONObject(call("GET", "/action-management/action/leggi-documento", null).body()).getJSONObject("payload");
        // leggi-documento's transformerPostVar comes back as an object whose formato is json.
        assertEquals("json", action.getJSONObject("transformerPostVar").getString("formato"));
        // Customer Rossi srl is expected to carry its two orders under the relation name, with O2
        // second.
        JSONObject aggregated = run("clienti-ordini", "[]").getJSONObject("payload").getJSONArray("data").getJSONObject(0);
        assertEquals("Rossi srl", aggregated.getString("RAGSOC"));
        assertEquals(2, aggregated.getJSONArray("ordini").length());
        assertEquals("O2", aggregated.getJSONArray("ordini").getJSONObject(1).getString("NUMERO"));
    }

    @Test
    void runActionAnswersTablesTreesAndTransformedData() throws Exception {
        // The citta parameter narrows the table to the one customer in Torino. The columns
        // describe each field, including its ogg.
        JSONObject table = run("clienti-per-citta", "[{\"citta\":\"Torino\"}]").getJSONObject("payload").getJSONArray("data").getJSONObject(0);
        assertEquals(1, table.getJSONArray("rows").length());
        assertEquals("Bianchi spa", table.getJSONArray("rows").getJSONObject(0).getString("RAGSOC"));
        assertEquals("CNCLI", table.getJSONArray("columns").getJSONObject(0).getString("ogg"));

        JSONArray tree = run("albero-clienti", "[]").getJSONObject("payload").getJSONArray("rows");
        // In the tree answer the third row holds a value under the key C003.
        assertEquals("Verdi snc", tree.getJSONObject(2).getString("C003"));

        // For LISTINO, leggi-documento answers the document's own JSON at the top level, with no
        // payload wrapper.
        JSONObject document = run("leggi-documento", "[{\"documento\":\"LISTINO\"}]");
        assertEquals("Listino 2024", document.getString("titolo"));

        // Saving RICHIESTA1 and reading it back gives Base64 text. Its decoded JSON holds the
        // saving request's lower-cased headers and its body, so the A39 key and the parameters
        // sent both appear in it.
        JSONObject saved = run("salva-richiesta", "[{\"documento\":\"RICHIESTA1\"}]");
        assertEquals("*SUCCESS|DOC RICHIESTA1 created", saved.getJSONObject("payload").getString("CDATA"));
        String request = run("leggi-documento", "[{\"documento\":\"RICHIESTA1\"}]").getJSONObject("payload").getString("CDATA");
        JSONObject decoded = new JSONObject(new String(Base64.getDecoder().decode(request), StandardCharsets.UTF_8));
        assertEquals("telbetix-a39", decoded.getJSONObject("headers").getString("authorization"));
        assertEquals("RICHIESTA1", decoded.getJSONObject("body").getJSONArray("parameters").getJSONObject(0).getString("documento"));
    }

    @Test
    void searchByTextRunsTheFirstMatchingGridAndRefusesOtherFuns() throws Exception {
        // Text matching ignores case: ararT finds the ARART grid fun. The payload echoes that fun
        // before its data, which has 20 rows a page.
        HttpResponse<String> found = Host.call("GET", "/services/v1/searchbytext?text=ararT", null, "Authorization", "telbetix-key");
        assertEquals(200, found.statusCode(), found.body());
        JSONObject payload = new JSONObject(found.body()).getJSONObject("payload");
        assertEquals("F(EXB;LOA10_SE;ELE) 1(;;) INPUT(OG(ARART) LI(*)) P(RPa(20))", payload.getString("FUN"));
        assertEquals("A300", payload.getJSONArray("data").getJSONObject(0).getJSONArray("rows").getJSONObject(2).getString("CODICE"));

        // A text that matches a fun that is not a grid gets 400 with the message Unmanagable
        // query. A text that matches nothing also gets 400.
        HttpResponse<String> tree = Host.call("GET", "/services/searchbytext?text=TRE;LOA10", null, "Authorization", "telbetix-key");
        assertEquals(400, tree.statusCode());
        assertEquals("Unmanagable query", new JSONObject(tree.body()).getJSONArray("messages").getJSONObject(0).getString("fullText"));
        HttpResponse<String> nothing = Host.call("GET", "/services/searchbytext?text=nowhere", null, "Authorization", "telbetix-key");
        assertEquals(400, nothing.statusCode(), "a search that finds nothing");
    }

    @Test
    void actionRoutesRefuseAWrongA39Key() throws Exception {
        // The REST key is refused on an action route with 401 and an Error field in the JSON body.
        HttpResponse<String> wrong = Host.call("GET", "/services/action-management/actions", null, "Authorization", "telbetix-key");
        assertEquals(401, wrong.statusCode());
        assertEquals("Unauthorized to access A39", new JSONObject(wrong.body()).getString("Error"));
    }
}
