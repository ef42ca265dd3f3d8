// Stand-in for the business system behind the maker's connector (see README.md): in memory, seeded
// from a data file on the classpath, answering the FUNs that the service sends.
package stubs.businesssystem;

import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One business system per data file, its records kept across connections. It answers with XML:
 * a grid (Griglia/Colonna, Righe/Riga/Fld with the values separated by "|"), a tree
 * (Oggetti/Oggetto) or, for writes, a Riga whose Fld is "*SUCCESS|..." or "*ERROR|...".
 */
public class BusinessSystem {

    private static final Map<String, BusinessSystem> SYSTEMS = new ConcurrentHashMap<>();
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\S+)\\s*(<>|>=|<=|=|>|<)\\s*'(.*)'\\s*");

    private final JSONArray users;
    private final JSONObject classes;
    private final JSONObject actions;
    private final JSONArray search;

    private BusinessSystem(JSONObject data) {
        users = data.getJSONArray("users");
        classes = data.getJSONObject("classes");
        actions = data.getJSONObject("actions");
        search = data.getJSONArray("search");
    }

    /** The system seeded from the named data file, the same instance on every call. */
    public static BusinessSystem open(String name) {
        if (name == null || name.isEmpty()) {
            throw new IllegalStateException("No business system named in the settings");
        }
        return SYSTEMS.computeIfAbsent(name, n -> {
            try (InputStream in = BusinessSystem.class.getClassLoader().getResourceAsStream(n)) {
                if (in == null) {
                    throw new IllegalStateException("No business system " + n);
                }
                return new BusinessSystem(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read business system " + n, e);
            }
        });
    }

    /** Refuses a user, password and environment that the data does not list together. */
    public void login(String user, String password, String environment) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("user").equals(user) && u.getString("password").equals(password)
                    && u.getString("environment").equals(environment)) {
                return;
            }
        }
        throw new IllegalStateException("Login refused for user " + user);
    }

    public synchronized String execute(FUN fun) {
        String service = fun.getService() + ";" + fun.getMethod();
        Map<String, String> p = FUNParser.parseParameters(fun.getPart("P"));
        switch (service) {
            case "LOA10_SE;ELE":
                return list(fun.getComponent(), FUNParser.parseParameters(fun.getPart("INPUT")), p);
            case "B£SER_09;OAV.INT":
                return byKey(fun.getObject(1, 0) + fun.getObject(1, 1), fun.getObject(1, 2));
            case "LOA10_SE;ELK":
                return fields(fun.getObject(1, 1).replaceFirst("^OA", ""));
            case "LOA40_SI;IMP.DAT":
                return write(fun.getObject(1, 0) + fun.getObject(1, 1), fun.getObject(1, 2), FUNParser.parseParameters(fun.getPart("INPUT")));
            case "LOA39_SE;LIS.GRU":
                return members(fun.getObject(1, 2));
            case "LOA39_SE;MAT.TAG":
                return tag(fun.getObject(1, 2), p.get("Tag"));
            case "B£_063_02;TRE.FUN":
                return search(fun.getPart("INPUT"));
            default:
                throw new IllegalArgumentException("FUN not served by the business system: " + fun);
        }
    }

    // F(EXB;LOA10_SE;ELE) INPUT(OG(class) LI(*) WHR(field = 'v' AND ...) Eda(NC(f)|NC(g))) P(RPa(n))
    private String list(String component, Map<String, String> input, Map<String, String> p) {
        JSONObject entityClass = entityClass(input.get("OG"));
        List<String> columns = new ArrayList<>();
        entityClass.getJSONArray("list").forEach(f -> columns.add((String) f));
        if (input.containsKey("Eda")) {
            for (String extra : input.get("Eda").split("\\|")) {
                String field = FUNParser.parseParameters(extra).get("NC");
                field(entityClass, field);
                if (!columns.contains(field)) {
                    columns.add(field);
                }
            }
        }
        int limit = p.containsKey("RPa") ? Integer.parseInt(p.get("RPa").trim()) : Integer.MAX_VALUE;
        List<JSONObject> rows = new ArrayList<>();
        JSONArray records = entityClass.getJSONArray("records");
        for (int i = 0; i < records.length() && rows.size() < limit; i++) {
            if (matches(records.getJSONObject(i), input.getOrDefault("WHR", ""))) {
                rows.add(records.getJSONObject(i));
            }
        }
        if ("TRE".equals(component)) {
            StringBuilder xml = new StringBuilder("<UiTelbetix><Oggetti>");
            rows.forEach(r -> xml.append(node(r.optString(entityClass.getString("key")),
                    r.optString(entityClass.getString("description")), null)));
            return xml.append("</Oggetti></UiTelbetix>").toString();
        }
        List<JSONObject> columnFields = new ArrayList<>();
        columns.forEach(c -> columnFields.add(field(entityClass, c)));
        return grid(columnFields, rows);
    }

    private boolean matches(JSONObject record, String where) {
        if (where.trim().isEmpty()) {
            return true;
        }
        for (String condition : where.split("(?i)\\s+AND\\s+")) {
            Matcher m = CONDITION.matcher(condition);
            if (!m.matches()) {
                throw new IllegalArgumentException("Cannot read the condition: " + condition);
            }
            String value = record.optString(m.group(1));
            int comparison;
            try {
                comparison = Double.compare(Double.parseDouble(value), Double.parseDouble(m.group(3)));
            } catch (NumberFormatException e) {
                comparison = value.compareTo(m.group(3));
            }
            boolean passes;
            switch (m.group(2)) {
                case "=": passes = comparison == 0; break;
                case "<>": passes = comparison != 0; break;
                case ">": passes = comparison > 0; break;
                case "<": passes = comparison < 0; break;
                case ">=": passes = comparison >= 0; break;
                default: passes = comparison <= 0; break;
            }
            if (!passes) {
                return false;
            }
        }
        return true;
    }

    // F(EXB;B£SER_09;OAV.INT) 1(c2;c3;key): every field of the record with that key
    private String byKey(String className, String key) {
        JSONObject entityClass = entityClass(className);
        List<JSONObject> columnFields = new ArrayList<>();
        entityClass.getJSONArray("fields").forEach(f -> columnFields.add((JSONObject) f));
        List<JSONObject> rows = new ArrayList<>();
        JSONObject record = find(entityClass, key);
        if (record != null) {
            rows.add(record);
        }
        return grid(columnFields, rows);
    }

    // F(EXB;LOA10_SE;ELK) 1(LI;OAclass;*): a row for each field of the class
    private String fields(String className) {
        List<JSONObject> columns = List.of(
                new JSONObject().put("code", "Cod").put("text", "Codice").put("ogg", ""),
                new JSONObject().put("code", "Txt").put("text", "Testo").put("ogg", ""),
                new JSONObject().put("code", "Ogg").put("text", "Oggetto").put("ogg", ""));
        List<JSONObject> rows = new ArrayList<>();
        entityClass(className).getJSONArray("fields").forEach(f -> {
            JSONObject field = (JSONObject) f;
            rows.add(new JSONObject().put("Cod", field.getString("code")).put("Txt", field.getString("text"))
                    .put("Ogg", field.getString("ogg")));
        });
        return grid(columns, rows);
    }

    // F(EXB;LOA40_SI;IMP.DAT) 1(c2;c3;key) INPUT(AziExe(01|02|04) InzDat(F1(v) F2(w)))
    private String write(String className, String key, Map<String, String> input) {
        JSONObject entityClass = entityClass(className);
        String keyField = entityClass.getString("key");
        Map<String, String> values = FUNParser.parseParameters(input.getOrDefault("InzDat", ""));
        for (String field : values.keySet()) {
            if (fieldOrNull(entityClass, field) == null) {
                return outcome("*ERROR|Field " + field + " is not in class " + className);
            }
        }
        String operation = input.getOrDefault("AziExe", "");
        if (operation.equals("01")) {
            String newKey = key.isEmpty() ? values.getOrDefault(keyField, "") : key;
            if (newKey.isEmpty()) {
                return outcome("*ERROR|Field " + keyField + " is required");
            }
            if (find(entityClass, newKey) != null) {
                return outcome("*ERROR|" + className + " " + newKey + " already exists");
            }
            JSONObject record = new JSONObject();
            entityClass.getJSONArray("fields").forEach(f -> record.put(((JSONObject) f).getString("code"), ""));
            values.forEach(record::put);
            record.put(keyField, newKey);
            entityClass.getJSONArray("records").put(record);
            return outcome("*SUCCESS|" + className + " " + newKey + " created");
        }
        JSONObject record = find(entityClass, key);
        if (record == null) {
            return outcome("*ERROR|" + className + " " + key + " does not exist");
        }
        if (operation.equals("02")) {
            values.forEach(record::put);
            record.put(keyField, key);
            return outcome("*SUCCESS|" + className + " " + key + " updated");
        }
        if (operation.equals("04")) {
            JSONArray records = entityClass.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                if (records.getJSONObject(i) == record) {
                    records.remove(i);
                    break;
                }
            }
            return outcome("*SUCCESS|" + className + " " + key + " deleted");
        }
        return outcome("*ERROR|AziExe " + operation + " is not served");
    }

    // F(TRE;LOA39_SE;LIS.GRU) 1(;;prefix): the action members, with no exec
    private String members(String prefix) {
        StringBuilder xml = new StringBuilder("<UiTelbetix><Oggetti>");
        for (String member : actions.keySet()) {
            if (member.startsWith(prefix)) {
                xml.append(node(member, actions.getJSONObject(member).getString("text"), null));
            }
        }
        return xml.append("</Oggetti></UiTelbetix>").toString();
    }

    // F(EXB;LOA39_SE;MAT.TAG) 1(;;member[.section[.sub]]) P(Tag(tag))
    private String tag(String code, String tag) {
        String[] path = code.split("\\.");
        JSONObject member = actions.optJSONObject(path[0]);
        JSONObject sections = member == null ? null : member.getJSONObject("sections");
        JSONObject section = path.length > 1 && sections != null ? sections.optJSONObject(path[1]) : null;
        JSONObject sub = path.length > 2 && section != null ? section.optJSONObject(path[2]) : null;
        List<JSONObject> rows = new ArrayList<>();
        if ("::SEZ".equals(tag) && path.length == 1 && sections != null) {
            sections.keySet().forEach(s -> rows.add(new JSONObject().put("Cod", s)));
            return grid(List.of(column("Cod")), rows);
        }
        if ("::SUB".equals(tag) && path.length == 2 && section != null) {
            section.keySet().forEach(s -> rows.add(new JSONObject().put("Cod", s)));
            return grid(List.of(column("Cod")), rows);
        }
        if (path.length != 3 || sub == null) {
            throw new IllegalArgumentException("No action definition " + code);
        }
        Map<String, String> values = new LinkedHashMap<>();
        values.put("::A39.SUBMET", "alias");
        values.put("::A39.SUBFUN", "fun");
        values.put("::A39.PSTTRS", "post");
        values.put("::A39.PRETRS", "pre");
        if (values.containsKey(tag)) {
            if (sub.has(values.get(tag))) {
                rows.add(new JSONObject().put("Value", sub.getString(values.get(tag))));
            }
            return grid(List.of(column("Value")), rows);
        }
        if ("::A39.PSTVAR".equals(tag) || "::A39.PREVAR".equals(tag)) {
            JSONObject variables = sub.optJSONObject(tag.equals("::A39.PSTVAR") ? "postVar" : "preVar");
            if (variables != null) {
                variables.keySet().forEach(k -> rows.add(new JSONObject().put("Name", k).put("Value", variables.getString(k))));
            }
            return grid(List.of(column("Name"), column("Value")), rows);
        }
        throw new IllegalArgumentException("Tag not served: " + tag);
    }

    // F(TRE;B£_063_02;TRE.FUN) INPUT(text): the search nodes whose exec FUN holds the text
    private String search(String text) {
        StringBuilder xml = new StringBuilder("<UiTelbetix><Oggetti>");
        for (int i = 0; i < search.length(); i++) {
            JSONObject n = search.getJSONObject(i);
            if (n.getString("exec").toUpperCase().contains(text.trim().toUpperCase())) {
                xml.append(node(n.getString("code"), n.getString("text"), n.getString("exec")));
            }
        }
        return xml.append("</Oggetti></UiTelbetix>").toString();
    }

    private JSONObject entityClass(String className) {
        JSONObject entityClass = classes.optJSONObject(className);
        if (entityClass == null) {
            throw new IllegalArgumentException("No class " + className + " in the business system");
        }
        return entityClass;
    }

    private JSONObject field(JSONObject entityClass, String code) {
        JSONObject field = fieldOrNull(entityClass, code);
        if (field == null) {
            throw new IllegalArgumentException("No field " + code + " in the class");
        }
        return field;
    }

    private JSONObject fieldOrNull(JSONObject entityClass, String code) {
        JSONArray fields = entityClass.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            if (fields.getJSONObject(i).getString("code").equals(code)) {
                return fields.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject find(JSONObject entityClass, String key) {
        JSONArray records = entityClass.getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            if (records.getJSONObject(i).optString(entityClass.getString("key")).equals(key)) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject column(String code) {
        return new JSONObject().put("code", code).put("text", code).put("ogg", "");
    }

    private static String grid(List<JSONObject> columns, List<JSONObject> rows) {
        StringBuilder xml = new StringBuilder("<UiTelbetix><Griglia>");
        for (JSONObject c : columns) {
            xml.append("<Colonna Cod=\"").append(attribute(c.getString("code"))).append("\" Txt=\"")
                    .append(attribute(c.getString("text"))).append("\" Ogg=\"").append(attribute(c.getString("ogg"))).append("\"/>");
        }
        xml.append("</Griglia><Righe>");
        for (JSONObject r : rows) {
            List<String> values = new ArrayList<>();
            columns.forEach(c -> values.add(r.optString(c.getString("code"))));
            xml.append("<Riga><Fld><![CDATA[").append(String.join("|", values)).append("]]></Fld></Riga>");
        }
        return xml.append("</Righe></UiTelbetix>").toString();
    }

    private static String outcome(String fld) {
        return "<UiTelbetix><Righe><Riga><Fld><![CDATA[" + fld + "]]></Fld></Riga></Righe></UiTelbetix>";
    }

    private static String node(String code, String text, String exec) {
        return "<Oggetto Codice=\"" + attribute(code) + "\" Testo=\"" + attribute(text) + "\""
                + (exec == null ? "" : " Exec=\"" + attribute(exec) + "\"") + "/>";
    }

    private static String attribute(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
