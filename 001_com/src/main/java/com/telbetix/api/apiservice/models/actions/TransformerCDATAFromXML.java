/*
 * Post-transformer that pulls the CDATA payload out of an action's XML output and wraps it in a
 * text of the form { CDATA : ... }.
 */
package com.telbetix.api.apiservice.models.actions;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TransformerCDATAFromXML implements TransformerInterfacePost {

    static final String INIT_CDATA = "<![CDATA[";

    static final String END_CDATA = "]]>";

    @Override
    public final String post(String aInputString, HttpServletResponse aResponse, HttpServlet aConnector) {
        // an action that produced no output gives an empty CDATA
        String vRet = "";

        if (aInputString != null) {
            int vStartCData = aInputString.indexOf(INIT_CDATA);
            int vEndCData = aInputString.lastIndexOf(END_CDATA);

            // Uses the first CDATA opener and the last closer, so repeated sections come back as
            // one span; if either marker is missing the whole input is kept.
            if (vStartCData > -1 && vEndCData > -1 && vEndCData > vStartCData) {
                //estraggo il possibile contenuto CDATA
                vRet = aInputString.substring((vStartCData + INIT_CDATA.length()), vEndCData);
                System.out.println("Trovato CDATA, estraggo la risposta: " + vRet);
            } else {
                vRet = aInputString;
                System.out.println("NON trovato CDATA, ritorno interamente i dati " + vRet);
            }
        }

        System.out.println("Risposta estratta: " + vRet);
        // Every backslash is removed before the JSON parse, e.g. a\"b becomes a"b.
        vRet = vRet.replaceAll("\\\\", "");

        try {
            // A JSON object is embedded as parsed, e.g. {"a":1} gives { CDATA : {"a":1}}; anything
            // else, such as plain text ok, goes to the catch and becomes { CDATA: "ok"} after
            // quotes and control characters are escaped.
            JSONObject testJson = new JSONObject(vRet);

            vRet = "{ CDATA : " + testJson.toString() + "}";

        } catch (JSONException e) {
            vRet = StringEscapeUtils.escapeJava(vRet);
            vRet = "{ CDATA: \"" + vRet + "\"}";
        }

        return vRet;
    }

}
