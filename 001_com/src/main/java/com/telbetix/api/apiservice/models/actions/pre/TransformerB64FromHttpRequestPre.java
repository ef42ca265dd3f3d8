/*
 * Pre-transformer that packs the incoming request into one Base64 string: a JSON object with the
 * request headers and the JSON body from the context, turned into UTF-8 bytes and then encoded.
 * Only the context-based overload does this; the servlet overload returns null.
 */
package com.telbetix.api.apiservice.models.actions.pre;

import com.telbetix.api.apiservice.models.actions.TransformerInterfacePre;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.core.MultivaluedMap;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransformerB64FromHttpRequestPre implements TransformerInterfacePre {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransformerB64FromHttpRequestPre.class);

    @Override
    public String pre(PreTransformerContext context) {
        ContainerRequestContext request = context.getRequest();
        JSONObject jsonBody = context.getJsonObjectParameters();

        JSONObject response = new JSONObject();
        JSONObject jsonHeaders = new JSONObject();

        MultivaluedMap<String, String> headers = request.getHeaders();

        for (String header : headers.keySet()) {
            // Several values of one header are joined with spaces after their square brackets are
            // removed, so values a and [b] become "a b".
            List<String> values = headers.get(header);
            jsonHeaders.put(header, values.stream()
                    .map(h -> h.replace("[", "").replace("]", ""))
                    .collect(Collectors.joining(" ")));
        }

        // Only header names are logged, values may carry credentials
        LOGGER.info("Headers: {}", (!jsonHeaders.isEmpty() ? jsonHeaders.keySet().toString() : "no headers found"));
        response.put("headers", jsonHeaders);

        LOGGER.info("Body: {}", (jsonBody != null ? jsonBody.toString() : "no body found"));
        // With org.json, putting a null value removes the key, so a request without a body yields
        // only a headers entry.
        response.put("body", jsonBody);

        // For example, no headers and no body give the text {"headers":{}} before encoding.
        String b64Response = Base64.getEncoder().encodeToString(response.toString().getBytes(StandardCharsets.UTF_8));

        // The encoded response embeds the headers, so only its length is logged
        LOGGER.info("B64Response: {}", (b64Response != null ? b64Response.length() + " chars" : "no b64response found"));

        return b64Response;
    }

    @Override
    public String pre(HttpServletRequest aRequest, HttpServlet aConnector, TreeMap<String, String> aVarListFromRequest) {
        return null;
    }
}
