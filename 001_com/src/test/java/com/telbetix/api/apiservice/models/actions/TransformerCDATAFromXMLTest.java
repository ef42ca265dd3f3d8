/*
 * Checks how TransformerCDATAFromXML.post turns an answer into a JSON object with a single CDATA
 * field. JSON inside a CDATA section becomes a nested object, and other CDATA text becomes a
 * string. XML held inside a JSON string is unescaped first. Input with no CDATA markers is taken
 * whole, and null gives an empty string.
 */
package com.telbetix.api.apiservice.models.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class TransformerCDATAFromXMLTest {

    /**
     * post always gets null as its second and third arguments here, so only the first argument
     * drives these results.
     */
    private final TransformerCDATAFromXML transformer = new TransformerCDATAFromXML();

    @Test
    void jsonInsideTheCdataBecomesTheCdataObject() {
        String xml = "<UiTelbetix><Riga><Fld><![CDATA[{\"a\": {\"b\": [1, 2]}}]]></Fld></Riga></UiTelbetix>";
        assertEquals(2, new JSONObject(transformer.post(xml, null, null)).getJSONObject("CDATA").getJSONObject("a")
                .getJSONArray("b").getInt(1));
    }

    @Test
    void otherCdataBecomesAStringAndEscapedJsonIsUnescapedFirst() {
        assertEquals("*SUCCESS|done \"now\"", new JSONObject(transformer.post("<X><![CDATA[*SUCCESS|done \"now\"]]></X>", null, null))
                .getString("CDATA"));
        // The XML sits inside a JSON string value with escaped quotes and an escaped slash; once
        // unescaped, its CDATA holds {"r":"ok"}, which becomes an object.
        assertEquals("ok", new JSONObject(transformer.post("{\"content\":\"<X><![CDATA[{\\\"r\\\":\\\"ok\\\"}]]><\\/X>\"}", null, null))
                .getJSONObject("CDATA").getString("r"));
    }

    @Test
    void withoutCdataTheWholeInputIsTaken() {
        assertEquals("no markers", new JSONObject(transformer.post("no markers", null, null)).getString("CDATA"));
        assertEquals("", new JSONObject(transformer.post(null, null, null)).getString("CDATA"), "no output at all");
    }
}
