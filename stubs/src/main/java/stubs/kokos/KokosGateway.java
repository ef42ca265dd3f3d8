// Stand-in for the Kokos REST gateway (see README.md): an HTTP server in its own process that
// answers FUNs through the business system stand-in as JSON.
package stubs.kokos;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbetix.telbetix.connector.Connection;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.FUNToTelbetixTable;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.FUNToTelbetixTreeNode;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.HttpStub;
import stubs.businesssystem.BusinessSystem;

/**
 * POST /AuthenticateService (form usr, pwd, env): the Authorization and refresh-token headers, or
 * 401 for credentials that the business system refuses. POST /RefreshToken (form refresh_token):
 * a new Authorization. POST /fun (form fun, header Authorization): the answer as JSON, a
 * TelbetixTable for a grid, a TelbetixTreeNode for a tree, RawData (the XML) for anything else;
 * 401 for an unknown or expired token.
 *
 * Arguments: port, the business system's data file, the seconds an access token lasts.
 */
public class KokosGateway {

    private final BusinessSystem system;
    private final long tokenMillis;
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();

    KokosGateway(BusinessSystem system, long tokenSeconds) {
        this.system = system;
        this.tokenMillis = tokenSeconds * 1000;
    }

    public static void main(String[] args) throws IOException {
        KokosGateway gateway = new KokosGateway(BusinessSystem.open(args[1]), Long.parseLong(args[2]));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/AuthenticateService", gateway::authenticate);
        server.createContext("/RefreshToken", gateway::refresh);
        server.createContext("/fun", gateway::fun);
        server.start();
        System.out.println("Kokos gateway stand-in listening on port " + args[0]);
    }

    private String newAccessToken() {
        String token = UUID.randomUUID().toString();
        accessTokens.put(token, System.currentTimeMillis() + tokenMillis);
        return token;
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        Map<String, String> form = HttpStub.form(exchange);
        try {
            system.login(form.get("usr"), form.get("pwd"), form.get("env"));
        } catch (IllegalStateException e) {
            HttpStub.send(exchange, 401, new JSONObject().put("error", e.getMessage()).toString());
            return;
        }
        String refreshToken = UUID.randomUUID().toString();
        refreshTokens.put(refreshToken, form.get("usr"));
        exchange.getResponseHeaders().set("Authorization", newAccessToken());
        exchange.getResponseHeaders().set("refresh-token", refreshToken);
        HttpStub.send(exchange, 200, "{}");
    }

    private void refresh(HttpExchange exchange) throws IOException {
        if (!refreshTokens.containsKey(String.valueOf(HttpStub.form(exchange).get("refresh_token")))) {
            HttpStub.send(exchange, 401, "{\"error\":\"unknown refresh token\"}");
            return;
        }
        exchange.getResponseHeaders().set("Authorization", newAccessToken());
        HttpStub.send(exchange, 200, "{}");
    }

    private void fun(HttpExchange exchange) throws IOException {
        Long expiry = accessTokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
        if (expiry == null || expiry < System.currentTimeMillis()) {
            HttpStub.send(exchange, 401, "{\"error\":\"unknown or expired token\"}");
            return;
        }
        try {
            String xml = new Connection(system).prepareStatement(HttpStub.form(exchange).get("fun")).executeToXMLString();
            HttpStub.send(exchange, 200, toJson(xml).toString());
        } catch (Exception e) {
            HttpStub.send(exchange, 500, new JSONObject().put("error", String.valueOf(e.getMessage())).toString());
        }
    }

    private static JSONObject toJson(String xml) throws Exception {
        if (xml.contains("<Griglia>")) {
            TelbetixTable table = FUNToTelbetixTable.read(xml);
            JSONArray columns = new JSONArray();
            for (Column c : table.getColumns()) {
                columns.put(new JSONObject().put("code", c.getCode()).put("text", c.getText()).put("ogg", c.getOgg()));
            }
            JSONArray rows = new JSONArray();
            for (Row r : table.getRows()) {
                JSONObject fields = new JSONObject();
                for (Column c : table.getColumns()) {
                    fields.put(c.getCode(), new JSONObject().put("telbetixObject", object(r.get(c.getCode()).getTelbetixObject())));
                }
                rows.put(new JSONObject().put("fields", fields));
            }
            return new JSONObject().put("type", "TelbetixTable").put("columns", columns).put("rows", rows);
        }
        if (xml.contains("<Oggetti>")) {
            return node(FUNToTelbetixTreeNode.read(xml)).put("type", "TelbetixTreeNode");
        }
        return new JSONObject().put("type", "RawData").put("content", xml);
    }

    private static JSONObject node(TelbetixTreeNode node) {
        JSONArray children = new JSONArray();
        for (int i = 0; i < node.getChildCount(); i++) {
            children.put(node(node.getChildAt(i)).put("telbetixObject", object(node.getChildAt(i).getUserObject())));
        }
        return new JSONObject().put("children", children);
    }

    private static JSONObject object(TelbetixObject object) {
        return new JSONObject().put("codice", object.getCodice()).put("testo", object.getTesto())
                .put("exec", object.getExec() == null ? JSONObject.NULL : object.getExec());
    }
}
