// Stand-in for the Ditech REST server (see README.md): an HTTP server in its own process that
// answers each endpoint from its data file.
package stubs.ditech;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.HttpStub;

/**
 * POST /autenticazione (Basic user:password, form esterni and ditta): {"token": ...} for a user
 * of that company, 401 otherwise. GET /logout: ends the Bearer token's session. GET /{endpoint}
 * with a Bearer token: the company's data for that endpoint, an array filtered by the query's
 * non-empty parameters; 401 for an unknown token, 404 for an unknown endpoint.
 *
 * Arguments: port, the data file on the classpath.
 */
public class DitechServer {

    private final JSONObject data;
    private final Map<String, String> sessions = new ConcurrentHashMap<>();

    DitechServer(JSONObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        JSONObject data;
        try (InputStream in = DitechServer.class.getClassLoader().getResourceAsStream(args[1])) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        DitechServer ditech = new DitechServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", ditech::handle);
        server.start();
        System.out.println("Ditech server stand-in listening on port " + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.equals("autenticazione")) {
            login(exchange);
            return;
        }
        String token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", "");
        String company = sessions.get(token);
        if (company == null) {
            HttpStub.send(exchange, 401, "{\"error\":\"unknown token\"}");
        } else if (path.equals("logout")) {
            sessions.remove(token);
            HttpStub.send(exchange, 200, "{\"logout\":true}");
        } else {
            Object answer = data.getJSONObject("ditte").getJSONObject(company).opt(path);
            if (answer == null) {
                HttpStub.send(exchange, 404, new JSONObject().put("error", "no endpoint " + path).toString());
            } else if (answer instanceof JSONArray) {
                HttpStub.send(exchange, 200, filter((JSONArray) answer, HttpStub.query(exchange)).toString());
            } else {
                HttpStub.send(exchange, 200, answer.toString());
            }
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String[] credentials = new String(Base64.getDecoder().decode(authorization.replaceFirst("^Basic ", "")),
                StandardCharsets.UTF_8).split(":", 2);
        String company = HttpStub.form(exchange).get("ditta");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (credentials.length == 2 && user.getString("user").equals(credentials[0])
                    && user.getString("password").equals(credentials[1]) && user.getJSONArray("ditte").toList().contains(company)) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, company);
                HttpStub.send(exchange, 200, new JSONObject().put("token", token).toString());
                return;
            }
        }
        HttpStub.send(exchange, 401, "{\"error\":\"wrong credentials\"}");
    }

    private static JSONArray filter(JSONArray items, Map<String, String> query) {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (query.entrySet().stream().allMatch(q -> q.getValue().isEmpty() || q.getValue().equals(item.optString(q.getKey())))) {
                found.put(item);
            }
        }
        return found;
    }
}
