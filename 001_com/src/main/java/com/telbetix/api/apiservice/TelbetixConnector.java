/*
 * Runs FUN command strings against a backend connection and turns the results into JSON inside a
 * TelbetixInternalResponse. Each lookup method builds a FUN from a template and a dot-joined code.
 * It opens a connection through the injected factory, then parses and transforms the FUN into a
 * table or, for the member list, a tree. Finally it serializes that to JSON and closes the
 * connection. executeAction runs any FUN text, picks tree or table handling by its prefix, and can
 * hand the table to a post transformer. The static helpers convert XML and JSON text, and every
 * failure becomes a ParsingException or CommunicationException whose message names the failing
 * step.
 */
package com.telbetix.api.apiservice;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.telbetix.api.apiservice.configurations.AppConfig;
import com.telbetix.api.apiservice.models.actions.ActionTag;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.apiEntities.APIEntityField;
import com.telbetix.api.apiservice.models.exceptions.CommunicationException;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.ConnectionFactory;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.TelbetixConnectionException;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.FUNToTelbetixTable;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.FUNToTelbetixTreeNode;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Optional;

import javax.inject.Inject;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Connections live only inside a single method call and are never kept in fields, so the injected
 * factory is the only state the instance holds.
 */
public class TelbetixConnector {

	/**
	 * Set by the injection container; on an instance built with new it stays null, and the
	 * resulting NullPointerException surfaces through openConnection as a CommunicationException.
	 */
	@Inject
	private ConnectionFactory connectionFactory;

	/**
	 * openConnection is the only caller in this class, so overriding this protected method changes
	 * where every FUN in the class is executed.
	 */
	protected Connection getConnection() throws TelbetixConnectionException {
		return connectionFactory.getConnection();
	}

    /**
     * The first %s receives the dot-joined code and the second the ActionTag value placed inside
     * P(Tag(...)); for example sectionsList("M1") fills them with "M1" and the SEZ tag value.
     */
    private final static String LOA39_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(%s)) INPUT()";
    /**
     * Its single slot is filled with "LOA39_" by membersList; the text starts with "F(TRE", the
     * same prefix executeAction uses to route a FUN to tree handling.
     */
    private final static String MEMBERS_LIST_FUN = "F(TRE;LOA39_SE;LIS.GRU ) 1(;;%s)";
    /**
     * The four transformer templates below fix the tag inside the text and take only the
     * dot-joined code.
     */
    private final static String PRE_TRANSFORMER_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PRETRS)) INPUT()";
    private final static String PRE_TRANSFORMER_VAR_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PREVAR)) INPUT()";
    private final static String PST_TRANSFORMER_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PSTTRS)) INPUT()";
    private final static String PST_TRANSFORMER_VAR_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PSTVAR)) INPUT()";

    //restituisce la lista dei gruppi/membri di azioni
    public TelbetixInternalResponse membersList() {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;

        JSONObject vRet = null;

        //esegue il fun
        String funEntityText = String.format(MEMBERS_LIST_FUN,"LOA39_");
        // If tree parsing or conversion fails, those helpers close the connection before throwing,
        // so the close below runs only on the success path.
        connection = openConnection(funEntityText);

        //interpreta il risultato
        TelbetixTreeNode telbetixTreeNode = getTelbetixTree(funEntityText,connection);
        // The result has the form {"rows":[{<code>:<text>,"exec":<exec>}, ...]}, one entry per
        // direct child of the returned tree.
        vRet = telbetixTreeToJson(telbetixTreeNode,connection);
        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //dato il nome di un gruppo/membro di azioni restituisce l'elenco delle sezioni
    public TelbetixInternalResponse sectionsList(String memberCode) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;

        JSONObject vRet = null;

        //esegue il fun
        String funEntityText = String.format(LOA39_FUN,memberCode,ActionTag.SEZ.getValue());
        // The connection is opened before parsing, so a failure to connect surfaces as a
        // CommunicationException before any FUN is parsed.
        connection = openConnection(funEntityText);
        //interpreta il risultato
        TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
        // Every table lookup in this class passes true and null here, whereas executeAction passes
        // true and an empty string.
        vRet = telbetixTableToJson(telbetixTable,connection,true,null);
        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //dato il nome di un gruppo/membro di azioni e di una sezione restituisce l'elenco delle azioni
    public TelbetixInternalResponse subList(String memberCode, String sectionCode) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;

        JSONObject vRet = null;

        //esegue il fun
        String finalCode = memberCode+"."+sectionCode;
        // The parts are joined with '.' as-is, so memberCode "M1" and sectionCode "S2" give
        // "M1.S2" in the first slot, with the SUB tag in the second.
        String funEntityText = String.format(LOA39_FUN,finalCode,ActionTag.SUB.getValue());
        connection = openConnection(funEntityText);
        //interpreta il risultato
        TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
        vRet = telbetixTableToJson(telbetixTable,connection,true,null);
        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //dato il nome di un gruppo/membro di azioni, di una sezione e di una azione restituisce l'elenco dei metodi
    public TelbetixInternalResponse subMethod(String memberCode, String sectionCode, String subCode) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;

        JSONObject vRet = null;

        //esegue il fun
        String finalCode = memberCode+"."+sectionCode+"."+subCode;
        // Three parts give a code such as "M1.S2.A3"; only the tag, MET here, differs from subFun.
        String funEntityText = String.format(LOA39_FUN,finalCode,ActionTag.MET.getValue());
        connection = openConnection(funEntityText);
        //interpreta il risultato
        TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
        vRet = telbetixTableToJson(telbetixTable,connection,true,null);
        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //dato il nome di un gruppo/membro di azioni, di una sezione e di una azione restituisce l'elenco delle istruzioni FUN
    public TelbetixInternalResponse subFun(String memberCode, String sectionCode, String subCode) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;

        JSONObject vRet = null;

        //esegue il fun
        String finalCode = memberCode+"."+sectionCode+"."+subCode;
        // Same three-part code as subMethod, but with the FUN tag.
        String funEntityText = String.format(LOA39_FUN,finalCode,ActionTag.FUN.getValue());
        connection = openConnection(funEntityText);
        //interpreta il risultato
        TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
        vRet = telbetixTableToJson(telbetixTable,connection,true,null);
        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //dato il nome di un gruppo/membro di azioni, di una sezione e di una azione restituisce il trasformatore post (tag PSTTRS)
    public TelbetixInternalResponse getTransformerPost(String memberCode, String sectionCode, String subCode) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;

        JSONObject vRet = null;

        //esegue il fun
        String finalCode = memberCode+"."+sectionCode+"."+subCode;
        // The post-transformer template carries its own tag, so only the code is substituted.
        String funEntityText = String.format(PST_TRANSFORMER_FUN,finalCode);
        connection = openConnection(funEntityText);
        //interpreta il risultato
        TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
        vRet = telbetixTableToJson(telbetixTable,connection,true,null);
        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //dato il nome di un gruppo/membro di azioni, di una sezione e di una azione restituisce il trasformatore pre (tag PRETRS)
    public TelbetixInternalResponse getTransformerPre(String memberCode, String sectionCode, String subCode) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;

        JSONObject vRet = null;

        //esegue il fun
        String finalCode = memberCode+"."+sectionCode+"."+subCode;
        // Mirrors getTransformerPost, with the pre-transformer template instead.
        String funEntityText = String.format(PRE_TRANSFORMER_FUN,finalCode);
        connection = openConnection(funEntityText);
        //interpreta il risultato
        TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
        vRet = telbetixTableToJson(telbetixTable,connection,true,null);
        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //dato il nome di un gruppo/membro di azioni, di una sezione e di una azione restituisce i dati del tag PSTVAR
    public TelbetixInternalResponse getTransformerPostVar(String memberCode, String sectionCode, String subCode) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;

        JSONObject vRet = null;

        //esegue il fun
        String finalCode = memberCode+"."+sectionCode+"."+subCode;
        // Mirrors getTransformerPost, with the post-variables template.
        String funEntityText = String.format(PST_TRANSFORMER_VAR_FUN,finalCode);
        connection = openConnection(funEntityText);
        //interpreta il risultato
        TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
        vRet = telbetixTableToJson(telbetixTable,connection,true,null);
        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //dato il nome di un gruppo/membro di azioni, di una sezione e di una azione restituisce i dati del tag PREVAR
    public TelbetixInternalResponse getTransformerPreVar(String memberCode, String sectionCode, String subCode) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;

        JSONObject vRet = null;

        //esegue il fun
        String finalCode = memberCode+"."+sectionCode+"."+subCode;
        // Mirrors getTransformerPost, with the pre-variables template.
        String funEntityText = String.format(PRE_TRANSFORMER_VAR_FUN,finalCode);
        connection = openConnection(funEntityText);
        //interpreta il risultato
        TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
        vRet = telbetixTableToJson(telbetixTable,connection,true,null);
        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //dato FUN, esegue l'azione
    public TelbetixInternalResponse executeAction(String fun, TransformerInterfacePost transformer) {
        TelbetixInternalResponse connResp = new TelbetixInternalResponse();
        Connection connection = null;
        JSONObject vRet = new JSONObject();
        // Opened outside the try block, so a CommunicationException from here propagates directly,
        // with nothing open that would need closing.
        connection = openConnection(fun);

        try {
            // The check is literal and case-sensitive: text such as "F(TRE;..." goes to the tree
            // branch, and anything else, including text with leading spaces, is treated as a
            // table.
            if (fun.startsWith("F(TRE")) {
                TelbetixTreeNode telbetixTreeNode = this.getTelbetixTree(fun, connection);
                // In the tree branch vRet is replaced outright, so the response is the bare
                // {"rows":[...]} object with no "data" wrapper.
                vRet= telbetixTreeToJson(telbetixTreeNode,connection);
            }
            else {
                //interpreta il risultato
                TelbetixTable telbetixTable = this.getTelbetixTable(fun, connection);
                // With a transformer, the table's debug info is passed to post with two null
                // arguments, and the result is made into a JSONObject; telbetixTableToJson is
                // skipped entirely.
                if (transformer != null) {
                    JSONObject dataJSON = new JSONObject(transformer.post(telbetixTable.getDebugInfo(), null, null));
                    // JSONObject.append stores the value inside a JSONArray, so the response
                    // becomes {"data":[{...}]} rather than {"data":{...}}.
                    vRet.append("data", dataJSON);
                    // This early return skips the close after the try block, so it must close the
                    // connection itself.
                    closeConnection(connection);
                    connResp.setJsonResponse(vRet);
                    connResp.setStatus(Response.Status.OK);
                    return connResp;
                }
                JSONObject vRetTable = telbetixTableToJson(telbetixTable, connection,true,"");
                // When the table carries a UI popup, its tree is converted and added under
                // "buttons", also wrapped in a one-element array by append.
                if (telbetixTable.getUIPopup()!=null) {
                    JSONObject vRetTree = telbetixTreeToJson(telbetixTable.getUIPopup().getTelbetixTreeNode(),connection);
                    vRet.append("buttons", vRetTree);
                }
                vRet.append("data", vRetTable);
            }   
        }
        catch (Exception e) {
            // A helper may already have closed this connection; closeConnection checks isClosed,
            // so a second call does nothing.
            closeConnection(connection);
            String msg = new StringBuilder()
                    .append("executeAction: error: -> ")
                    .append(fun)
                    .append(": ")
                    .append(e.getMessage()).toString();
            // Since ParsingException from the helpers is caught here too, it is wrapped again,
            // giving messages like "executeAction: error: -> <fun>: getTelbetixTable: error: ->
            // ...".
            throw new ParsingException(new TelbetixInternalResponse(msg,""));
        }

        closeConnection(connection);
        connResp.setJsonResponse(vRet);
        connResp.setStatus(Response.Status.OK);
        return connResp;
    }

    //esegue i fun che estraggono una griglia e li interpreta, restituendo la griglia
    private TelbetixTable getTelbetixTable(String funEntityText,Connection connection) {
        // Callers in this class always pass an open connection; the fallback opens one with the
        // same FUN text, which is used in any connection error message.
        if (connection == null)
            connection = openConnection(funEntityText);
        TelbetixTable telbetixTable = null;
        try {
            FUNToTelbetixTable funTo = new FUNToTelbetixTable();
            funTo.setConnection(connection); //override della connessione
            // The FUN text is parsed on every call; a parse or transform failure lands in the
            // catch, which closes the connection, so the caller must not reuse it after an
            // exception.
            FUN fun = new FUNParser().parse(funEntityText);
            telbetixTable = funTo.transform( fun,  false);
            return telbetixTable;
        }
        catch (Exception e) {
            closeConnection(connection);
            String msg = new StringBuilder()
                    .append("getTelbetixTable: error: -> ")
                    .append(funEntityText)
                    .append(": ")
                    .append(e.getMessage()).toString();
            throw new ParsingException(new TelbetixInternalResponse(msg,""));
        }
    }

    //esegue i fun che estraggono un tree e li interpreta, restituendo il tree
    private TelbetixTreeNode getTelbetixTree(String funEntityText,Connection connection) {
        // Same fallback as getTelbetixTable: a null connection is replaced by a newly opened one.
        if (connection == null)
            connection = openConnection(funEntityText);
        TelbetixTreeNode telbetixTree = null;
        try {
            FUNToTelbetixTreeNode funTo = new FUNToTelbetixTreeNode();
            funTo.setConnection(connection); //override della connessione
            // Parsed the same way as in getTelbetixTable, but transformed into a tree node instead
            // of a table.
            FUN fun = new FUNParser().parse(funEntityText);
            telbetixTree = funTo.transform( fun,  false);
            return telbetixTree;
        }
        catch (Exception e) {
            closeConnection(connection);
            String msg = new StringBuilder()
                    .append("getTelbetixTree: error: -> ")
                    .append(funEntityText)
                    .append(": ")
                    .append(e.getMessage()).toString();
            throw new ParsingException(new TelbetixInternalResponse(msg,""));
        }        
    }    

    
    //dato telbetixTreeNode, restituisce i suoi figli in formato JSON
    private JSONObject telbetixTreeToJson(TelbetixTreeNode telbetixTreeNode, Connection connection) {
        // Only direct children are read, not deeper levels; a child with code "A1", text "Alpha"
        // and exec "X" becomes {"A1":"Alpha","exec":"X"}.
        JSONObject jsonData = new JSONObject();
        try {
            //prepara l'oggetto JSON di uscita
            JSONArray jsonRows = new JSONArray();
            
            //per ogni riga
            for(int j=0; j<telbetixTreeNode.getChildCount(); j++) {
                TelbetixTreeNode rowNode = (TelbetixTreeNode) telbetixTreeNode.getChildAt(j);
                JSONObject jsonRow = new JSONObject();
                    
                // A null code makes JSONObject.put throw, which the catch turns into a
                // ParsingException; a null text removes the key, leaving only "exec".
                String cellCode = rowNode.getUserObject().getCodice();
                String cellValue = rowNode.getUserObject().getTesto();
                String execValue = rowNode.getUserObject().getExec();
                //aggiunge la proprietà {chiave: valore} al json di riga
                jsonRow.put(cellCode, cellValue);
                // Written after the code entry, so a child whose code is literally "exec" has its
                // text overwritten by the exec value.
                jsonRow.put("exec", execValue);
                
                //aggiunge la riga corrente all'elenco
                jsonRows.put(jsonRow);
            }
            jsonData.put("rows",jsonRows);
            return jsonData;
        }
        catch (Exception e) {
            // A null tree node, such as a popup without one, also ends here as a ParsingException
            // after the connection is closed.
            closeConnection(connection);
            String msg = new StringBuilder()
                    .append("telbetixTableToJson: error: -> ")
                    .append(e.getMessage()).toString();
            throw new ParsingException(new TelbetixInternalResponse(msg,""));
        }
    }


    //converte il risultato dei fun in JSON
    public static JSONObject xmlToJson(String vXml) {
        JSONObject vRet = null;
        try {
            // The true flag keeps every value as a string, so <a>007</a> yields {"a":"007"} rather
            // than the number 7.
            vRet =  XML.toJSONObject(vXml,true);
            return vRet;
        }
        catch (Exception e) {
            // The whole XML input is copied into the error message.
            String msg = new StringBuilder()
                    .append("xmlToJson: vXml -> ")
                    .append(vXml)
                    .append(" Error: ->  ")
                    .append(e.getMessage()).toString();
            throw new ParsingException(new TelbetixInternalResponse(msg,""));
        }        
    }
    
    public static Object jsonToObject(JSONObject vRet) {
        Object retObj = null;
        try {
            // Errors from jsonObjectToObject are already ParsingExceptions; catching them here
            // wraps them again, prefixing "jsonToObject: error: -> ".
            retObj = jsonObjectToObject(vRet);
            return retObj;
        }
        catch (Exception e) {
            String msg = new StringBuilder()
                    .append("jsonToObject: error: -> ")
                    .append(e.getMessage()).toString();
            throw new ParsingException(new TelbetixInternalResponse(msg,""));
        }        
    }

    public static Object jsonObjectToObject(JSONObject vRet) {
        Object retObj = null;
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Round-trips through the JSON text so Jackson yields plain Java values: objects
            // become maps, arrays become lists, and scalars become strings, numbers or booleans.
            retObj = objectMapper.readValue(vRet.toString(), Object.class);
            return retObj;
        }
        catch (Exception e) {
            String msg = new StringBuilder()
                    .append("jsonObjectToObject: error: -> ")
                    .append(e.getMessage()).toString();
            throw new ParsingException(new TelbetixInternalResponse(msg,""));
        }        
    }    

    //converte il parametro JSON formato stringa in oggetto JSON
    public static JSONObject stringToJson(String jsonString) {
        // The empty object is only a placeholder; a null jsonString fails at toString and is
        // reported as a ParsingException.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject= new JSONObject(jsonString.toString());
            return jsonObject;
        }
        catch (Exception e) {
            jsonObject = null;
            String msg = new StringBuilder()
                    .append("stringToJson: error: -> ")
                    .append(e.getMessage()).toString();
            throw new ParsingException(new TelbetixInternalResponse(msg,""));            
        }
    }

    private void closeConnection(Connection connection) {
        // Null-safe and skips connections that are already closed, so error paths may call it more
        // than once on the same connection.
        if (connection != null && !connection.isClosed())
            connection.close();        
    }

    private Connection openConnection(String funEntityText) {
        Connection connection = null;
        try {
            connection = getConnection();
            return connection;
        }
        catch (Exception e) {
            // When getConnection throws, connection is still null, so this call does nothing.
            closeConnection(connection);
            String msg = new StringBuilder()
                    .append("getConnection: error: -> ")
                    .append(funEntityText)
                    .append(": ")
                    .append(e.getMessage()).toString();
            // Any failure to obtain a connection becomes a CommunicationException that carries the
            // FUN text being run.
            throw new CommunicationException(new TelbetixInternalResponse(msg,""));
        }
    }
}
