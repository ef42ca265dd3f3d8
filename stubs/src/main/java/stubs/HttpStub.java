// Part of the stand-in servers (see README.md): what the Kokos gateway and the Ditech server share.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class HttpStub {

    /** The form fields of a request body, decoded with the charset its content type names. */
    public static Map<String, String> form(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Charset charset = contentType.contains("charset=")
                ? Charset.forName(contentType.substring(contentType.indexOf("charset=") + 8).trim())
                : StandardCharsets.UTF_8;
        return decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), charset);
    }

    /** The query parameters of a request. */
    public static Map<String, String> query(HttpExchange exchange) {
        return decode(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> decode(String encoded, Charset charset) {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(name, charset), URLDecoder.decode(value, charset));
            }
        }
        return fields;
    }

    public static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
