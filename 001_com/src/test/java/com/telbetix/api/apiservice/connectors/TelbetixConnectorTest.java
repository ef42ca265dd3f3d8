/*
 * Checks how TelbetixConnector builds entity lists, single records and schemas in the TestHome
 * environment, where telbetix.rowsPerPage is 2. A single connector from getInstance is shared by
 * every test. The last test checks that asking TelbetixApiProperties for the kokos settings does
 * not change what this connector reads.
 */
package com.telbetix.api.apiservice.connectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.telbetix.api.apiservice.TestHome;
import com.telbetix.api.apiservice.configurations.TelbetixApiProperties;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The entity rules of the telbetix connector, against the business system stand-in. */
class TelbetixConnectorTest {

    private static TelbetixConnector connector;

    @BeforeAll
    static void connect() {
        TestHome.init();
        connector = TelbetixConnector.getInstance();
    }

    @Test
    void whereSelectAndRowsPerPageBecomeTheFilterExtraFieldsAndLimitOfTheListFun() {
        // The where text and the select list are passed as given. Only rows that match both
        // conditions are expected, with PREZZO and UM added to each row's fields.
        JSONArray rows = connector.queryEntityList("ARART", "PREZZO > '0.1' AND UM = 'PZ'", "PREZZO,UM", false)
                .getJsonResponse().getJSONArray("rows");
        assertEquals(2, rows.length());
        assertEquals("A200", rows.getJSONObject(1).getString("CODICE"));
        assertEquals("0.35", rows.getJSONObject(1).getString("PREZZO"));
        assertEquals("PZ", rows.getJSONObject(1).getString("UM"));

        JSONArray plain = connector.queryEntityList("ARART", "", "", false).getJsonResponse().getJSONArray("rows");
        // With no filter, the count is capped by telbetix.rowsPerPage, which TestHome rewrites
        // from 100 to 2.
        assertEquals(2, plain.length(), "telbetix.rowsPerPage rows at most");
        // Without a select list, PREZZO is not among the fields returned.
        assertFalse(plain.getJSONObject(0).has("PREZZO"));
    }

    @Test
    void schemaAliasesNameTheFieldsThatHoldAValue() {
        // Writes customer C050 with only CODICE and RAGSOC, so the read below shows that fields
        // come back under their schema alias and that an unset field such as CITTA comes back as
        // an empty string.
        connector.queryEntityWrite("CNCLI", new Hashtable<>(), "{\"CODICE\":\"C050\",\"RAGSOC\":\"Gialli srl\"}");
        JSONObject customer = connector.queryEntityById("CNCLI", "C050", "", false).getJsonResponse().getJSONArray("rows").getJSONObject(0);
        assertEquals("C050", customer.getString("code"));
        assertEquals("Gialli srl", customer.getString("companyName"));
        assertEquals("", customer.getString("CITTA"));
        assertFalse(customer.has("RAGSOC"));
    }

    @Test
    void schemaTypesComeFromTheOggOfTheFieldsAndKeptAliasesSurvive() {
        // Builds the CNCLI schema from record C001 with both flags false. Types follow each
        // field's ogg: RAGSOC keeps its alias companyName, and FIDO's alias is its own code.
        JSONObject properties = connector.writeEntitySchema(false, false, "CNCLI", "customers", "C001").getJSONObject("properties");
        assertEquals("string", properties.getJSONObject("RAGSOC").getString("type"));
        assertEquals("int32", properties.getJSONObject("FIDO").getString("type"));
        assertEquals("date", properties.getJSONObject("DTINS").getString("type"));
        assertEquals("date-time", properties.getJSONObject("ULTMOD").getString("type"));
        assertEquals("boolean", properties.getJSONObject("ATTIVO").getString("type"));
        assertEquals("companyName", properties.getJSONObject("RAGSOC").getString("alias"));
        assertEquals("FIDO", properties.getJSONObject("FIDO").getString("alias"));

        // With the second flag true, RAGSOC's alias is replaced by the field code; the call is
        // also made with an empty key.
        JSONObject overwritten = connector.writeEntitySchema(false, true, "CNCLI", "customers", "").getJSONObject("properties");
        assertEquals("RAGSOC", overwritten.getJSONObject("RAGSOC").getString("alias"));
    }

    @Test
    void aConnectionReadsTheTelbetixSettingsWhateverConnectorWasAskedForLast() {
        TelbetixApiProperties.getInstance("kokos");
        // Asking for the kokos properties just before the query must not redirect the connector.
        // The answer for order O2 is expected to hold one key.
        assertEquals(1, connector.queryEntityById("V5ORD", "O2", "", true).getJsonResponse().length());
    }
}
