/*
 * Runs FUN command strings over connections from one factory and turns the replies into JSON
 * responses. Most public queries fill one of the FUN templates below, open a connection, parse the
 * FUN into a table or tree, convert that to JSON and close the connection. The action catalogue is
 * read from a stored actions file, or built by walking members, sections and subs through chained
 * queries, where each sub can get pre and post transformer classes loaded by name. Entity routes
 * build create, read, update and delete FUNs by splitting the entity code after two characters.
 * Schema generation merges the columns of a list query and a by-id query into a JSON schema file
 * that keeps the aliases already written there.
 */
package com.telbetix.api.apiservice.connectors;

import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.telbetix.api.apiservice.configurations.TelbetixApiConfig;
import com.telbetix.api.apiservice.configurations.TelbetixApiProperties;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.ActionTag;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePre;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.apiEntities.APIEntityField;
import com.telbetix.api.apiservice.models.configuration.TelbetixConfiguration;
import com.telbetix.api.apiservice.models.exceptions.CommunicationException;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ConversionUtils;
import com.telbetix.api.apiservice.utils.TelbetixConnectorUtils;
import com.telbetix.as400.telbetix.connector.ConnectionFactoryNoCdiImpl;
import com.telbetix.data.aggregator.DataAggregator;
import com.telbetix.data.datasource.DataSourceContext;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.data.models.WorkerNode;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.PreparedStatement;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.FUNToTelbetixTable;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.tree.FUNToTelbetixTreeNode;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Singleton;
import javax.ws.rs.NotFoundException;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance serves every resource, so that the entity list that the schema route resets is the
 * one that the entity routes read.
 */
@Singleton
public class TelbetixConnector extends TelbetixApiBaseConnector implements TelbetixApiConnector {

	/**
	 * Takes two %s arguments: the dotted code of a member, section or sub, then an ActionTag
	 * value. sectionsList, subList, subMethod and subFun all build their FUN from it and differ
	 * only in the code depth and the tag.
	 */
	private static final String LOA39_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(%s)) INPUT()";
	/**
	 * Its single slot is filled with the fixed "LOA39_" by membersList.
	 */
	private static final String MEMBERS_LIST_FUN = "F(TRE;LOA39_SE;LIS.GRU ) 1(;;%s)";
	/**
	 * The four transformer templates take only the dotted member.section.sub code, because the tag
	 * that picks pre or post, class or variables, is fixed in each string.
	 */
	private static final String PRE_TRANSFORMER_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PRETRS)) INPUT()";
	private static final String PRE_TRANSFORMER_VAR_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PREVAR)) INPUT()";
	private static final String PST_TRANSFORMER_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PSTTRS)) INPUT()";
	private static final String PST_TRANSFORMER_VAR_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PSTVAR)) INPUT()";
	/**
	 * The %S conversion upper-cases its argument, so the search text is sent in capitals; a null
	 * argument becomes "NULL".
	 */
	private static final String SEARCH_BY_TEXT_FUN = "F(TRE;B£_063_02;TRE.FUN) 1(;;) 2(;;) INPUT(%S)";
	/**
	 * Slots in order: entity class, WHR filter or empty, Eda field selection or empty, rows per
	 * page from getRowsPerPage.
	 */
	private final static String ENTITY_LIST_FUN = "F(EXB;LOA10_SE;ELE) 1(;;) INPUT(OG(%s) LI(*) %s %s) P(RPa(%s))";
	/**
	 * Slots in order: first two characters of the entity class, the rest of the class, the key
	 * string, and an optional INPUT section of extra fields.
	 */
	private final static String ENTITY_BY_ID_FUN = "F(EXB;B£SER_09;OAV.INT) 1(%s;%s;%s) P(Det(*)) %s";
	private final static String ENTITY_INTROSPECTION_FUN = "F(EXB;LOA10_SE;ELK) 1(LI;OA%s;*) 2(;;) INPUT( NTit(1) Opz(No) RPa(2000))";
	/**
	 * Write, update and delete share one FUN shape: write leaves the key slot empty and passes the
	 * fields in InzDat, update fills both key and InzDat, delete passes only the key.
	 */
	private final static String ENTITY_WRITE_FUN = "F(EXB;LOA40_SI;IMP.DAT) 1(%s;%s;) INPUT(AziExe(01) InzDat(%s))";
	private final static String ENTITY_UPDATE_FUN = "F(EXB;LOA40_SI;IMP.DAT) 1(%s;%s;%s) INPUT(AziExe(02) InzDat(%s))";
	private final static String ENTITY_DELETE_FUN = "F(EXB;LOA40_SI;IMP.DAT) 1(%s;%s;%s) INPUT(AziExe(04))";

	protected static final Logger LOGGER = LoggerFactory.getLogger(TelbetixConnector.class);

	/**
	 * Built once in the constructor; every connection that this class opens comes from this
	 * factory through getConnection.
	 */
	private ConnectionFactoryNoCdiImpl connectionFactory;

	/**
	 * Volatile, so that a thread taking the unlocked fast path in getInstance sees a fully
	 * constructed object and not one still being built.
	 */
	private static volatile TelbetixConnector instance;
	
	/**
	 * Double-checked locking: the first null test skips the lock once the instance exists, and the
	 * second test, inside the lock, stops two threads that both saw null from each creating an
	 * instance.
	 */
	public static TelbetixConnector getInstance() {
		if (instance == null) {
			synchronized (TelbetixConnector.class) {
				if (instance == null) {
					instance = new TelbetixConnector();
				}
			}
		}
		return instance;
	}
	
	private TelbetixConnector() {
		super();
		// The connector name is also the key passed to TelbetixApiProperties.getInstance when
		// reading telbetix.useActionStorage and telbetix.rowsPerPage.
		connectorName = "telbetix";
		connectionFactory = new ConnectionFactoryNoCdiImpl(new TelbetixConfiguration());
	}
	
	@Override
	public String getConnectorName() {
		return this.connectorName;
	}
	
	/**
	 * Get Connection via ConnectionFactory.
	 * 
	 * @return
	 */
	protected Connection getConnection() {
		// A failure raised here is turned into a CommunicationException by openConnection, the
		// only caller in this class.
		return connectionFactory.getConnection();
	}

	/**
	 * Load a TelbetixTree and serialize in a TelbetixInternalResponse.
	 * 
	 * @return
	 */
	public TelbetixInternalResponse membersList() {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = null;
		String funEntityText = String.format(MEMBERS_LIST_FUN, "LOA39_");
		connection = openConnection(funEntityText); 

		TelbetixTreeNode telbetixTreeNode = getTelbetixTree(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTreeToJson(telbetixTreeNode);
		// If getTelbetixTree throws, it has already closed this connection before the
		// ParsingException leaves, so this close is only reached on success.
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;

	}

	/**
	 * 
	 * Load a TelbetixTable for each section in member.
	 * 
	 * @param memberCode
	 * @return
	 */
	public TelbetixInternalResponse sectionsList(String memberCode) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = null;
		String funEntityText = String.format(LOA39_FUN, memberCode, ActionTag.SEZ.getValue());
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
		
	}

	/**
	 * 
	 * Load a TelbetixTable for each sub in section.
	 * 
	 * @param memberCode
	 * @param sectionCode
	 * @return
	 */
	public TelbetixInternalResponse subList(String memberCode, String sectionCode) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = null;
		// A member "M1" and section "S2" give "M1.S2", the code that goes into the first slot of
		// the template.
		String finalCode = memberCode + "." + sectionCode;
		String funEntityText = String.format(LOA39_FUN, finalCode, ActionTag.SUB.getValue());
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
		
	}

	/**
	 * 
	 * Load the first TelbetixTable associated to the subMet.
	 * 
	 * @param memberCode
	 * @param sectionCode
	 * @param subCode
	 * @return
	 */
	public TelbetixInternalResponse subMethod(String memberCode, String sectionCode, String subCode) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = null;
		// Codes "M1", "S2" and "X3" give "M1.S2.X3"; the transformer and variable queries below
		// build the same three-part code.
		String finalCode = memberCode + "." + sectionCode + "." + subCode;
		String funEntityText = String.format(LOA39_FUN, finalCode, ActionTag.MET.getValue());
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
		
	}

	/**
	 * 
	 * Load the first TelbetixTable associated to the subFun.
	 * 
	 * 
	 * @param memberCode
	 * @param sectionCode
	 * @param subCode
	 * @return
	 */
	public TelbetixInternalResponse subFun(String memberCode, String sectionCode, String subCode) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = null;
		String finalCode = memberCode + "." + sectionCode + "." + subCode;
		String funEntityText = String.format(LOA39_FUN, finalCode, ActionTag.FUN.getValue());
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
		
	}

	/**
	 * 
	 * Load the post transformer associated to the subFun.
	 * 
	 * @param memberCode
	 * @param sectionCode
	 * @param subCode
	 * @return
	 */
	public TelbetixInternalResponse getTransformerPost(String memberCode, String sectionCode, String subCode) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = null;
		String finalCode = memberCode + "." + sectionCode + "." + subCode;
		String funEntityText = String.format(PST_TRANSFORMER_FUN, finalCode);
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
		
	}
	
	/**
	 * 
	 * Load the pre transformer associated to the subFun.
	 * 
	 * @param memberCode
	 * @param sectionCode
	 * @param subCode
	 * @return
	 */
	public TelbetixInternalResponse getTransformerPre(String memberCode, String sectionCode, String subCode) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = null;
		String finalCode = memberCode + "." + sectionCode + "." + subCode;
		String funEntityText = String.format(PRE_TRANSFORMER_FUN, finalCode);
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
		
	}

	/**
	 * 
	 * Load the variable setted into post transformer
	 * 
	 * @param memberCode
	 * @param sectionCode
	 * @param subCode
	 * @return
	 */
	public TelbetixInternalResponse getTransformerPostVar(String memberCode, String sectionCode, String subCode) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = null;
		String finalCode = memberCode + "." + sectionCode + "." + subCode;
		String funEntityText = String.format(PST_TRANSFORMER_VAR_FUN, finalCode);
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
		
	}
	

	 /**
	 * 
	 * Load the variable setted into pre transformer
	 * 
	 * @param memberCode
	 * @param sectionCode
	 * @param subCode
	 * @return
	 */
	public TelbetixInternalResponse getTransformerPreVar(String memberCode, String sectionCode, String subCode) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = null;
		String finalCode = memberCode + "." + sectionCode + "." + subCode;
		String funEntityText = String.format(PRE_TRANSFORMER_VAR_FUN, finalCode);
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
		
	}

	/**
	 * 
	 * Searches a string into the telbetix text search.
	 * 
	 * @param textSearch
	 * @return
	 */
	@Override
	public TelbetixInternalResponse searchbytext(String textSearch) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = new JSONObject();
		// the text stays inside INPUT(...): a bracket that it closes before opening would end the section
		int depth = 0;
		// String.valueOf turns a null search into "null", so the scan never throws. Examples:
		// "a(b)" goes 1 then 0 and passes; "a)(b" reaches -1 at the first ')' and stops there,
		// failing; "((a)" ends at 1 and also fails.
		for (char c : String.valueOf(textSearch).toCharArray()) {
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (depth < 0) {
				break;
			}
		}
		// The check runs before any connection is opened, so a rejected search costs no round
		// trip.
		if (depth != 0) {
			connResp.setMessage("Unmanagable query");
			connResp.setStatus(Response.Status.BAD_REQUEST);
			return connResp;
		}
		String funEntityText = String.format(SEARCH_BY_TEXT_FUN, textSearch);
		connection = openConnection(funEntityText); 
		TelbetixTreeNode telbetixTreeNode = getTelbetixTree(funEntityText, connection);
		// a search that finds nothing has no node to run
		String execFun = telbetixTreeNode.getChildCount() > 0 ? ((TelbetixTreeNode) telbetixTreeNode.getChildAt(0)).getUserObject().getExec() : null;
		// Only an exec beginning with "F(EXB" is run, as a table on the same connection that
		// loaded the tree; any other exec, or none, ends in BAD_REQUEST.
		if (execFun != null && execFun.startsWith("F(EXB")) {
			TelbetixTable telbetixTable = getTelbetixTable(execFun, connection);
			JSONObject vRetTable = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
			// JSONObject.append stores each value inside a JSONArray under its key, so "buttons"
			// and "data" each come back as a one-element array.
			if (telbetixTable.getUIPopup() != null) {
				JSONObject vRetTree = TelbetixConnectorUtils.telbetixTreeToJson(telbetixTable.getUIPopup().getTelbetixTreeNode());
				vRet.append("buttons", vRetTree);
			}
			vRet.append("data", vRetTable);
			// The exec string is returned as "FUN" so the client can see which command produced
			// the data.
			vRet.put("FUN", execFun);
			connResp.setJsonResponse(vRet);
			connResp.setStatus(Response.Status.OK);		
			// Both branches close before returning; if getTelbetixTable throws instead, it closes
			// the connection itself.
			closeConnection(connection);
			return connResp;
		} else {		
			connResp.setMessage("Unmanagable query");
			connResp.setStatus(Response.Status.BAD_REQUEST);		
			closeConnection(connection);
			return connResp;
		}
	}


	/**
	 * 
	 * Execute the action with the provided fun, it can returns three types of results:
	 *  - a JSON TelbetixTable 
	 *  - a JSON TelbetixTreeNode
	 *  - a JSONObject related to a transformer
	 * 
	 * @param action
	 * @param transformer
	 * @return
	 */
	@Override
	public TelbetixInternalResponse executeAction(Action action, TransformerInterfacePost transformer) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;
		JSONObject vRet = new JSONObject();
		// The connection is opened outside the try, so a CommunicationException from
		// openConnection reaches the caller unwrapped.
		connection = openConnection(action.getFun()); 
		try {
			// The FUN prefix alone picks the shape: "F(TRE" loads a tree, anything else loads a
			// table.
			if (action.getFun().startsWith("F(TRE")) {
				TelbetixTreeNode telbetixTreeNode = getTelbetixTree(action.getFun(), connection);
				// Only the first message of the result is carried into the response; later ones
				// are dropped.
				if (!telbetixTreeNode.getMessages().isEmpty()) {
					TelbeTixMessage message = (TelbeTixMessage) telbetixTreeNode.getMessages().get(0);
					connResp.setFullMessage(TelbetixConnectorUtils.HttpResponseMessageFromTelbetixMessage(message));
				}
				vRet = TelbetixConnectorUtils.telbetixTreeToJson(telbetixTreeNode);
			} else {
				TelbetixTable telbetixTable = getTelbetixTable(action.getFun(), connection);
				if (!telbetixTable.getMessages().isEmpty()) {
					TelbeTixMessage message = (TelbeTixMessage) telbetixTable.getMessages().get(0);
					connResp.setFullMessage(TelbetixConnectorUtils.HttpResponseMessageFromTelbetixMessage(message));
				}
				if (transformer != null) {
					// The transformer gets the table's debug info and two nulls; its returned
					// string must be a JSON object, or the JSONException lands in the catch below
					// and becomes a ParsingException.
					vRet = new JSONObject(transformer.post(telbetixTable.getDebugInfo(), null, null));
					closeConnection(connection);		
					connResp.setJsonResponse(vRet);
					connResp.setStatus(Response.Status.OK);		
					return connResp;
				} else {
					JSONObject vRetTable = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
					if (telbetixTable.getUIPopup() != null) {
						JSONObject vRetTree = TelbetixConnectorUtils.telbetixTreeToJson(telbetixTable.getUIPopup().getTelbetixTreeNode());
						vRet.append("buttons", vRetTree);
					}
					vRet.append("data", vRetTable);
				}			
			}
		} catch (Exception e) {
			closeConnection(connection);
			String msg = "executeAction: error: -> " + action.getFun() + ": " + e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));
		}

		closeConnection(connection);
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);		
		return connResp;
	}
	
	/**
	 * 
	 * Load a Telbetix Table related to specified fun and connection.
	 * 
	 * @param funEntityText
	 * @return
	 */
	public TelbetixTable getTelbetixTable(String funEntityText, Connection connection) {
		if (connection == null) {
			connection = openConnection(funEntityText);
		}
		TelbetixTable telbetixTable = null;
		try {
			FUNToTelbetixTable funTo = new FUNToTelbetixTable();
			funTo.setConnection(connection);
			FUN fun = new FUNParser().parse(funEntityText);
			// The FUN text is parsed first, so a malformed FUN fails before anything is sent over
			// the connection.
			telbetixTable = funTo.transform(fun, false);
		} catch (Exception e) {
			e.printStackTrace();
			closeConnection(connection);
			String msg = "getTelbetixTable: error: -> " + funEntityText + ": " + e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));
		}
		return telbetixTable;
	}
	
	/**
	 * 
	 * Load a Telbetix Tree related to specified fun and connection.
	 * 
	 * @param funEntityText
	 * @return
	 */
	private TelbetixTreeNode getTelbetixTree(String funEntityText, Connection connection) {
		if (connection == null) {
			connection = openConnection(funEntityText);
		}
		TelbetixTreeNode telbetixTree = null;
		try {
			FUNToTelbetixTreeNode funTo = new FUNToTelbetixTreeNode();
			funTo.setConnection(connection);
			FUN fun = new FUNParser().parse(funEntityText);
			telbetixTree = funTo.transform(fun, false);
		} catch (Exception e) {
			closeConnection(connection); 
			String msg = "getTelbetixTree: error: -> " + funEntityText + ": " + e.getMessage();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));
		}
		return telbetixTree;
	}

	/**
	 * Closes the connection if it is still open.
	 * 
	 * @param connection
	 */
	void closeConnection(Connection connection) {
		if (connection != null && !connection.isClosed()) {
			connection.close();
		}		
	}

	/**
	 * The FUN text is used only to build the error message; it does not affect which connection is
	 * returned.
	 */
	public Connection openConnection(String funEntityText) {
		Connection connection = null;
		try {
			connection = getConnection();
		} catch (Exception e) {
			LOGGER.error("", e);
			closeConnection(connection);
			String msg = "getConnection: error: -> " + funEntityText + ": " + e.getMessage();
			throw new CommunicationException(new TelbetixInternalResponse(msg, ""));
		}
		return connection;
	}

	/**
	 * 
	 * Load a list of Telbetix Actions, typed as ready to use as an object.
	 * 
	 * @return
	 */
	@Override
	public List<Action> fetchActionList() {
		List<Action> list = new ArrayList<>();
		try {
			String filePath = TelbetixApiProperties.getPropertiesFilePath() + File.separator + "telbetix.actions";
			File entityFile = new File(filePath);
			boolean useActionStorage = false;
			try {
				// A missing property makes getProperty's result null and trim throw; the catch
				// logs it and storage stays off.
				useActionStorage = Boolean.valueOf(TelbetixApiProperties.getInstance(this.connectorName).getProperty("telbetix.useActionStorage").trim());
			} catch (Exception e) {
				LOGGER.error("Error reading useActionStorage -> {}", e.getMessage());
			}
			if (useActionStorage && entityFile.exists()) {
				// The file must hold a JSON array of objects with "alias", "fun" and
				// "funParameters"; a missing one of these throws from JSONObject.get and ends the
				// whole load through the outer catch.
				String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8.name());
				JSONArray actionList = new JSONArray(content);
				actionList.forEach(action -> {
					String actionAlias = (String) ((JSONObject) action).get("alias");
					String actionFun = (String) ((JSONObject) action).get("fun");
					JSONArray nodes = null;
					if (((JSONObject) action).has("Relations")) {
						nodes = ((JSONObject) action).getJSONArray("Relations");
					}
					List<String> actionFunParameters = new ArrayList<>();
					JSONArray arrpar = (JSONArray) ((JSONObject) action).get("funParameters");
					arrpar.forEach(par -> actionFunParameters.add((String) par));
					TransformerInterfacePost transformerPost = null;
					if (((JSONObject) action).has("transformerPost")) {
						String vClassNamePost = (String) ((JSONObject) action).get("transformerPost");
						Class vClass;
						try {
							// The class must have a public no-argument constructor; a missing
							// class or failed construction is logged and leaves this transformer
							// null, and the action is still added. A class that does not implement
							// the interface throws ClassCastException, which this catch does not
							// cover, so it ends the load through the outer catch.
							vClass = Class.forName(vClassNamePost);
							transformerPost = (TransformerInterfacePost) vClass.newInstance();
						} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
							LOGGER.error("Transformer not initialized correctly! Error: {}", e.getMessage());
						}
					}
					TransformerInterfacePre transformerPre = null;
					if (((JSONObject) action).has("transformerPre")) {
						String vClassNamePre = (String) ((JSONObject) action).get("transformerPre");
						Class vClass;
						try {
							vClass = Class.forName(vClassNamePre);
							transformerPre = (TransformerInterfacePre) vClass.newInstance();
						} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
							LOGGER.error("Transformer not initialized correctly! Error: {}", e.getMessage());
						}
					}
					Map<String, String> actionTransformerPostVar = new HashMap<>();
					if (((JSONObject) action).has("transformerPostVar")) {
						// Gson parses the stored object into a plain Map; absent keys leave the
						// empty HashMap in place.
						actionTransformerPostVar = new Gson().fromJson(((JSONObject) action).get("transformerPostVar").toString(), Map.class);
					}
					Map<String, String> actionTransformerPreVar = new HashMap<>();
					if (((JSONObject) action).has("transformerPreVar")) {
						actionTransformerPreVar = new Gson().fromJson(((JSONObject) action).get("transformerPreVar").toString(), Map.class);
					}
					// Transformers are set after construction, because the constructor takes only
					// alias, FUN, parameters and the two variable maps.
					Action act = new Action(actionAlias, actionFun, actionFunParameters, actionTransformerPostVar, actionTransformerPreVar);
					act.setTransformerPre(transformerPre);
					act.setTransformerPost(transformerPost);
					if (nodes != null) {
						act.setNodes(nodes);
					}
					list.add(act);
				});
			} else {
				// The crawl opens a fresh connection for every query: per sub up to six (method,
				// fun, post, pre and the two variable queries). For example 2 members with 3
				// sections of 4 subs each means 24 subs and up to 144 such connections, besides
				// the member, section and sub lists.
				TelbetixInternalResponse memberResp = membersList();
				JSONObject vMemberResp = memberResp.getJsonResponse();
				if (vMemberResp != null) {
					JSONArray members = (JSONArray) vMemberResp.get("rows");
					members.forEach(member -> {
						// Each member row is read as an object whose first key is the member code.
						String memberCode = ((JSONObject) member).keys().next();
						TelbetixInternalResponse sectionResp = sectionsList(memberCode);
						JSONObject vSectionResp = sectionResp.getJsonResponse();
						if (vSectionResp != null) {
							JSONArray sections = (JSONArray) vSectionResp.get("rows");
							sections.forEach(section -> {
								// getString throws when a row lacks "Cod", and that ends the whole
								// crawl through the outer catch.
								String sectionCode = ((JSONObject) section).getString("Cod");
								TelbetixInternalResponse subResp = subList(memberCode, sectionCode);
								JSONObject vSubResp = subResp.getJsonResponse();
								if (vSubResp != null) {
									JSONArray subs = (JSONArray) vSubResp.get("rows");
									subs.forEach(sub -> {
										String subCode = ((JSONObject) sub).getString("Cod");
										TelbetixInternalResponse methodResp = subMethod(memberCode, sectionCode, subCode);
										JSONObject vmethodResp = methodResp.getJsonResponse();
										// a sub with no method row names no action, one with no fun row has none to run
										if (vmethodResp.getJSONArray("rows").isEmpty()) {
											return;
										}
										// The first row's "Value" becomes the alias; when a sub
										// has several method rows, only the first is used.
										String alias = vmethodResp.getJSONArray("rows").getJSONObject(0).getString("Value");
										TelbetixInternalResponse funResp = subFun(memberCode, sectionCode, subCode);
										JSONObject vfunResp = funResp.getJsonResponse();
										if (vfunResp.getJSONArray("rows").isEmpty()) {
											return;
										}
										String fun = vfunResp.getJSONArray("rows").getJSONObject(0).getString("Value");
										Action action = new Action(alias, fun);
										// Both transformer queries run for every sub that has a
										// fun, even when neither returns rows.
										TelbetixInternalResponse postTransformerResp = getTransformerPost(memberCode, sectionCode, subCode);
										JSONObject vPostTransformerResp = postTransformerResp.getJsonResponse();
										TelbetixInternalResponse preTransformerResp = getTransformerPre(memberCode, sectionCode, subCode);
										JSONObject vPreTransformerResp = preTransformerResp.getJsonResponse();
										try {
											// The variable query runs only once a post class was
											// found, and only its first row is kept, so rows
											// [{Name:"k",Value:"v"},{Name:"j",Value:"w"}] give the
											// map {k=v}.
											if (vPostTransformerResp.getJSONArray("rows").length() > 0) {
												String vClassName = vPostTransformerResp.getJSONArray("rows").getJSONObject(0).getString("Value");
												Class vClass = Class.forName(vClassName);
												TransformerInterfacePost transformer = (TransformerInterfacePost) vClass.newInstance();
												action.setTransformerPost(transformer);
												TelbetixInternalResponse postTransformerRespVar = getTransformerPostVar(memberCode, sectionCode, subCode);
												JSONObject vPostTransformerRespVar = postTransformerRespVar.getJsonResponse();
												if (vPostTransformerRespVar.getJSONArray("rows").length() > 0) {
													String key = vPostTransformerRespVar.getJSONArray("rows").getJSONObject(0).getString("Name");
													String value = vPostTransformerRespVar.getJSONArray("rows").getJSONObject(0).getString("Value");
													Map<String, String> postVarMap = new HashMap<>();
													postVarMap.put(key, value);
													action.setTransformerPostVar(postVarMap);
												}
											}
											if (vPreTransformerResp.getJSONArray("rows").length() > 0) {
												String vClassName = vPreTransformerResp.getJSONArray("rows").getJSONObject(0).getString("Value");
												Class vClass = Class.forName(vClassName);
												TransformerInterfacePre transformer = (TransformerInterfacePre) vClass.newInstance();
												action.setTransformerPre(transformer);
												TelbetixInternalResponse preTransformerRespVar = getTransformerPreVar(memberCode, sectionCode, subCode);
												JSONObject vPreTransformerRespVar = preTransformerRespVar.getJsonResponse();
												if (vPreTransformerRespVar.getJSONArray("rows").length() > 0) {
													String key = vPreTransformerRespVar.getJSONArray("rows").getJSONObject(0).getString("Name");
													String value = vPreTransformerRespVar.getJSONArray("rows").getJSONObject(0).getString("Value");
													Map<String, String> preVarMap = new HashMap<>();
													preVarMap.put(key, value);
													action.setTransformerPreVar(preVarMap);
												}
											}
										} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e1) {
											LOGGER.info(String.format("Transformer not initialized correctly! Error: "
													+ e1.getMessage()));
										}
										list.add(action);
									});
								}
							});
						}
					});
				}
			}
			// Re-checks the same condition that sent a storage-enabled run into the crawl, so only
			// a crawled list is ever written.
			if (!entityFile.exists() && useActionStorage) {
				// the transformers are written by class name, the form that the storage branch above reads
				JsonSerializer<Object> className = (transformer, type, context) -> new JsonPrimitive(transformer.getClass().getName());
				// A type hierarchy adapter is used so that any class implementing either interface
				// is written as its name, whatever its concrete type.
				String contentJson = new GsonBuilder().registerTypeHierarchyAdapter(TransformerInterfacePost.class, className)
						.registerTypeHierarchyAdapter(TransformerInterfacePre.class, className).create().toJson(list);
				// The writer creates or truncates the file and closes it when the block ends; an
				// I/O failure goes to the outer catch, so the built list is not returned.
				try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(filePath), StandardCharsets.UTF_8)) {
					writer.append(contentJson);
					writer.flush();
				}
			}
			LOGGER.info(String.format("getActionList executed successfully"));
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			String msg = "getActionList: error: " + e.getMessage();
			LOGGER.error(msg);
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));
		}
	}

	/**
	 * 
	 * Reloads action list from Telbetix.
	 * 
	 */
	@Override
	public void reloadActions() {
		// Drops the actions held through the base class by setting them to null.
		this.setActions(null);
	}

	/**
	 * 
	 * Executes the action's fun together with its related nodes and aggregates the results.
	 * 
	 * @param action
	 * @return
	 */
	@Override
	public TelbetixInternalResponse executeAggregation(Action action) {
		TelbetixInternalResponse connResp = null;
		DataAggregator da = new DataAggregator();
		TelbetixApiDataSourceWorker ds = new TelbetixApiDataSourceWorker(action.getFun());
		ds.setSc(this);
		DataSourceContext context = new DataSourceContext(new WorkerNode(ds));
		List<WorkerNode> nodelist = new ArrayList<>();
		// popolateContext appends to the list it is given and returns that same list, with
		// children attached to their parents rather than listed here.
		nodelist = popolateContext(action.getNodes(), nodelist);
		// Only the top-level relation nodes are added to the context here; deeper ones are reached
		// through their parents' child workers.
		for (WorkerNode node : nodelist) context.addWorkerNode(node);
		JSONObject response = new JSONObject();
		JSONArray array = null;
		long startTime = System.currentTimeMillis();
		String responseString = da.retrieveData(context);
		long endTime = System.currentTimeMillis();
		LOGGER.debug("Total Time Aggregator: " + (endTime - startTime) + " ms");
		// Only an aggregator result that starts with "[" is parsed; for example "[{\"a\":1}]"
		// becomes {"data":[{"a":1}]}, while any other string leaves an empty JSON object that is
		// still returned with status OK.
		if(responseString.startsWith("[")) {
			array = new JSONArray(responseString);
			response.put("data", array);
		}

		connResp = new TelbetixInternalResponse();
		connResp.setJsonResponse(response);
		connResp.setStatus(Response.Status.OK);		
		return connResp;
	}

	/**
	 * 
	 * Builds a worker node for each node and, recursively, for its relations.
	 * 
	 * @param nodes
	 * @param nodeList
	 * @return
	 */
	private List<WorkerNode> popolateContext(JSONArray nodes, List<WorkerNode> nodeList) {
		for (int i = 0; i < nodes.length(); i++) {
			List<WorkerKey> keys = new ArrayList<>();
			JSONObject node = nodes.getJSONObject(i);
			// every {placeholder} in the fun becomes a key of the worker
			Pattern p = Pattern.compile("\\{(.*?)\\}");
			Matcher m = p.matcher(node.getString("fun"));
			// The lazy .*? stops at the first closing brace, so "1({ID};{CODE})" yields keys ID
			// and CODE, and "{A}{B}" yields A and B rather than one key "A}{B".
			while(m.find()) {
				keys.add(new WorkerKey(m.group(1)));
			}
			TelbetixApiDataSourceWorker dsw = new TelbetixApiDataSourceWorker(node.getString("fun"), this, keys);
			WorkerNode workerNode = new WorkerNode(dsw);
			workerNode.setName(node.getString("name"));
			if (nodes.getJSONObject(i).has("Relations")) {
				List<WorkerNode> lista = new ArrayList<>();
				lista = popolateContext(nodes.getJSONObject(i).getJSONArray("Relations"), lista);
				int size = lista.size();
				// Children are attached in the order they appear in "Relations".
				for (int j = 0; j < size; j++) {
					workerNode.addChildWorker(lista.get(j));
				}
			}
			// A node is added only after its whole subtree is built, so each entry of the list is
			// already complete.
			nodeList.add(workerNode);
		}
		return nodeList;
	}
	
	//dato classe e filtro e parametro di ritorno, più opzionalmente l'indicazione dei soli campi da estrarre, esegue la query per ricavare l'elenco richiesto
	public TelbetixInternalResponse queryEntityList(String vClass, String vWhere, String vSelect, Boolean getSchema) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;

		JSONObject vRet = null;
		// Comes from telbetix.rowsPerPage, with 100 when it is missing, blank or not a number, and
		// fills the RPa slot of the FUN.
		int rowsPerPage = getRowsPerPage();

		//prepara il filtro (opzionale)
			String funFilter = "";
		if (! Strings.isNullOrEmpty(vWhere)) {
				// The filter text is inserted verbatim, so "A='X'" becomes "WHR(A='X')".
				funFilter = String.format("WHR("+vWhere+")");        		
		}

			//prepara i campi aggiuntivi da restituire (opzionale)
		String funSelect = "";
		if (! Strings.isNullOrEmpty(vSelect)) {
				// Example: "F1,F2" gives "NC(F1)|NC(F2)" and so "Eda(NC(F1)|NC(F2))". A string of
				// only commas splits into an empty array, which the length check turns into no
				// selection.
				String[] selectSplit = vSelect.split(",");
				if (selectSplit.length > 0)	{
					String fieldsList = "";
					for (int i=0; i<selectSplit.length; i++)	{
						String fieldSeparator = i == 0 ? "" : "|";
						String fieldProgr = "NC";
						String fieldName = selectSplit[i];
						fieldsList += String.format("%s%s(%s)", fieldSeparator, fieldProgr, fieldName);
					}
			   	funSelect = String.format("Eda(%s)",fieldsList);
				}
		}
		
		//esegue il fun
		String funEntityText = String.format(ENTITY_LIST_FUN,vClass,funFilter, funSelect, Integer.toString(rowsPerPage));

		connection = openConnection(funEntityText);

		//interpreta il risultato
		TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
		// Uses the private four-argument converter, which swaps column codes for configured
		// aliases when no schema is asked for.
		vRet = telbetixTableToJson(telbetixTable,connection,getSchema,vClass);

		// With getSchema the row JSON is replaced by {"schema": columns serialized by Gson}.
		// writeEntitySchema reads the "code", "text" and "ogg" keys of these entries, so those
		// must be the Gson names of the Column fields.
		if (getSchema) {
			String json = new Gson().toJson(telbetixTable.getColumns());
			json = "{\"schema\":"+json+"}";
			vRet = ConversionUtils.stringToJson(json);
		}
		closeConnection(connection);
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
	}

	public TelbetixInternalResponse queryEntityById(String vClass, String keys, String vSelect, Boolean getSchema) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;

		JSONObject vRet = null;
		// Codes shorter than two characters, or null, skip the query and end in NotFoundException.
		if (vClass!=null && vClass.length()>=2) {
			//suddivide il codice entità in elementi del FUN
			String vClass2 = vClass.substring(0,2); // 1° e 2°
			// "ARART" splits into "AR" and "ART"; a two-character code such as "AR" gives "AR" and
			// an empty remainder.
			String vClass3 = (vClass.length() > 2) ? vClass.substring(2,vClass.length()) : ""; //dal 3° in poi
			
			//prepara i campi aggiuntivi da restituire (opzionale)
			String funSelect = "";
			if (! Strings.isNullOrEmpty(vSelect)) {
				String[] selectSplit = vSelect.split(",");
				if (selectSplit.length > 0) {
					String fieldsList = "";
					for (int i=0; i<selectSplit.length; i++) {
						String fieldSeparator = i == 0 ? "" : " ";
						// Fields are numbered from L01; "A,B" gives " L01(A)  L02(B)", since the
						// format adds a space before each field after its own separator, and so
						// "INPUT( L01(A)  L02(B))". padStart only pads to two digits, so the tenth
						// field is L10.
						String fieldProgr = String.format("L%s",Strings.padStart(Integer.toString(i+1),2,'0'));
						String fieldName = selectSplit[i];
						fieldsList += String.format("%s %s(%s)", fieldSeparator, fieldProgr, fieldName);
					}
					funSelect = String.format("INPUT(%s)", fieldsList);
				}
			}
			
			//esegue il fun
			String funEntityText = String.format(ENTITY_BY_ID_FUN,vClass2,vClass3,keys,funSelect);
			connection = openConnection(funEntityText);
			
			//interpreta il risultato
			TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
			vRet = telbetixTableToJson(telbetixTable,connection,getSchema,vClass);
			if (getSchema) {
				String json = new Gson().toJson(telbetixTable.getColumns());
				json = "{\"schema\":"+json+"}";
				vRet = ConversionUtils.stringToJson(json);
			}
	
			closeConnection(connection);
			connResp.setJsonResponse(vRet);
			connResp.setStatus(Response.Status.OK);
			return connResp;
		}
		String msg = "queryEntityById: error: -> entity not managed";
		// No connection has been opened on this path, so the close does nothing.
		closeConnection(connection);
		throw new NotFoundException(msg);
	}

	//dato classe, restituisce l'introspection della classe (ossia l'elenco campi con relativi descrittori)
	public TelbetixInternalResponse queryEntityIntrospection(String vClass, Hashtable<String, String> aParameters, String aBody) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;

		JSONObject vRet = null;
		String funEntityText = String.format(ENTITY_INTROSPECTION_FUN,vClass);
		connection = openConnection(funEntityText);
		//interpreta il risultato
		TelbetixTable telbetixTable = getTelbetixTable(funEntityText,connection);
		vRet = telbetixTableToJson(telbetixTable,connection,true,vClass);

		closeConnection(connection);
		connResp.setJsonResponse(vRet);
		connResp.setStatus(Response.Status.OK);
		return connResp;
	}    


	//dato ENTITA, esegue il salvataggio di un nuovo record
	public TelbetixInternalResponse queryEntityWrite(String vClass, Hashtable<String, String> aParameters, String aBody) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;

		JSONObject vRet = null;
		// Codes shorter than two characters, or null, end in NotFoundException without touching
		// the back end.
		if (vClass!=null && vClass.length()>=2) {
			//suddivide il codice entità in elementi del FUN
			String vClass2 = vClass.substring(0,2); // 1° e 2°
			String vClass3 = (vClass.length() > 2) ? vClass.substring(2,vClass.length()) : ""; //dal 3° in poi
			

			//ricava dal body i campi da scrivere
			JSONObject jsonObject = ConversionUtils.stringToJson(aBody);
			if (jsonObject != null) {
				// A body {"A":"1","B":"2"} gives "A(1) B(2) ", so the FUN carries "InzDat(A(1)
				// B(2) )"; an empty object gives an empty string and the fields error below.
				String fieldsListString=extractFunFieldsFromJson(jsonObject);
				jsonObject=null;

				//esegue il fun
				if (! Strings.isNullOrEmpty(fieldsListString)) {
					String funEntityText = String.format(ENTITY_WRITE_FUN,vClass2,vClass3,fieldsListString);
					connection = openConnection(funEntityText);
	
					//interpreta il risultato
					PreparedStatement ps = prepareStatement(funEntityText,connection);
					String vXml = ps.executeToXMLString();
	
					closeConnection(connection);
					// The command returns XML, which is converted to JSON only after the
					// connection is closed.
					vRet = ConversionUtils.xmlToJson(vXml);
					connResp.setJsonResponse(vRet);
					connResp.setStatus(Response.Status.OK);
					return connResp;
				}
				String msg = "queryEntityWrite: error: -> fields parsing error";
				closeConnection(connection);
				throw new ParsingException(new TelbetixInternalResponse(msg,""));
			}
			String msg = "queryEntityWrite: error: -> body parsing error";
			closeConnection(connection);
			throw new ParsingException(new TelbetixInternalResponse(msg,""));
		}
		String msg = "queryEntityUpdate: error: -> entity not managed";
		closeConnection(connection);
		throw new NotFoundException(msg);
	}    

	//dato ENTITA e chiave, esegue l'update di un record
	public TelbetixInternalResponse queryEntityUpdate(String vClass, String aBody, String keys) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;

		JSONObject vRet = null;
		if (vClass!=null && vClass.length()>=2) {
			//suddivide il codice entità in elementi del FUN
			String vClass2 = vClass.substring(0,2); // 1° e 2°
			String vClass3 = (vClass.length() > 2) ? vClass.substring(2,vClass.length()) : ""; //dal 3° in poi
			

			//ricava dal body i campi da aggiornare
			JSONObject jsonObject = ConversionUtils.stringToJson(aBody);
			if (jsonObject != null) {
				String fieldsListString=extractFunFieldsFromJson(jsonObject);
				jsonObject=null;

				//esegue il fun
				if (! Strings.isNullOrEmpty(fieldsListString) && ! Strings.isNullOrEmpty(keys)) {
					// Keys fill the third element of the first section, for example
					// "1(AR;ART;K1)", and the fields go into InzDat.
					String funEntityText = String.format(ENTITY_UPDATE_FUN,vClass2,vClass3,keys,fieldsListString);
					connection = openConnection(funEntityText);
	
					//interpreta il risultato
					PreparedStatement ps = prepareStatement(funEntityText,connection);
					String vXml = ps.executeToXMLString();
	
					closeConnection(connection);
					vRet = ConversionUtils.xmlToJson(vXml);
					connResp.setJsonResponse(vRet);
					connResp.setStatus(Response.Status.OK);
					return connResp;
				}
				String msg = "queryEntityUpdate: error: -> key parsing error";
				closeConnection(connection);
				throw new ParsingException(new TelbetixInternalResponse(msg,""));
			}
			String msg = "queryEntityUpdate: error: -> body parsing error";
			closeConnection(connection);
			throw new ParsingException(new TelbetixInternalResponse(msg,""));
		}
		String msg = "queryEntityUpdate: error: -> entity not managed";
		closeConnection(connection);
		throw new NotFoundException(msg);
	}

	//dato ENTITA e chiave, esegue la cancellazione di un record
	public TelbetixInternalResponse queryEntityDelete(String vClass, String keys) {
		TelbetixInternalResponse connResp = new TelbetixInternalResponse();
		Connection connection = null;

		JSONObject vRet = null;
		if (vClass!=null && vClass.length()>=2) {
			//suddivide il codice entità in elementi del FUN
			String vClass2 = vClass.substring(0,2); // 1° e 2°
			String vClass3 = (vClass.length() > 2) ? vClass.substring(2,vClass.length()) : ""; //dal 3° in poi
			
			//esegue il fun
			if (! Strings.isNullOrEmpty(keys)) {
				String funEntityText = String.format(ENTITY_DELETE_FUN,vClass2,vClass3,keys);
				connection = openConnection(funEntityText);

				//interpreta il risultato
				PreparedStatement ps = connection.prepareStatement(funEntityText);
				String vXml = ps.executeToXMLString();

				closeConnection(connection);
				vRet = ConversionUtils.xmlToJson(vXml);
				connResp.setJsonResponse(vRet);
				connResp.setStatus(Response.Status.OK);
				return connResp;
			}
			String msg = "queryEntityDelete: error: -> key parsing error";
			closeConnection(connection);
			throw new ParsingException(new TelbetixInternalResponse(msg,""));
		}
		String msg = "queryEntityUpdate: error: -> entity not managed";
		closeConnection(connection);
		throw new NotFoundException(msg);        
	}

	//dato telbetixTable, restituisce il formato JSON
	private JSONObject telbetixTableToJson(TelbetixTable telbetixTable,Connection connection, boolean getSchema, String vClass) {
		JSONObject jsonData = new JSONObject();
		try {
			//prepara l'oggetto JSON di uscita
			JSONArray jsonRows = new JSONArray();
			
			APIEntity apiEntity = null;
			boolean aliasAvailable = false;
			if (! getSchema) {
	            //se non è un introspection ne ricava i descrittori e provvede a porre le label davanti ai campi, come definite nella configurazione delle entità
	            apiEntity = getApiEntities().stream().filter(x -> x.getEntityCode().equals(vClass)).findFirst().get();
	            if (apiEntity != null && apiEntity.getApiEntityFields() != null && !(apiEntity.getApiEntityFields().isEmpty())) 
	            	aliasAvailable = true;
			}

			//per ogni riga
			for(int j=0; j<telbetixTable.getRows().size(); j++) {
				Row row = telbetixTable.getRows().get(j);
				JSONObject jsonRow = new JSONObject();

				//per ogni colonna
				for (Column column : telbetixTable.getColumns()) {
					//recupera il codice della colonna e il valore della cella corrispondente
					String cellCode = column.getCode();
					// A column code with no cell in a row makes row.get return null here, and that
					// ends the conversion through the catch.
					String cellValue = row.get(cellCode).getTelbetixObject().getCodice();
					
					
					//se non richiesto lo schema sostituisce il codice colonna con l'alias
					if (! getSchema && aliasAvailable) {
	                    // individua il descrittore (se disponibile)
	                    if (! Strings.isNullOrEmpty(cellValue)) {
	                        Optional<APIEntityField> apiField = apiEntity.getApiEntityFields().stream().filter(x -> x.getEntityFieldCode().equals(column.getCode())).findFirst();
	                        if (aliasAvailable && apiField != null && apiField.isPresent() ) {
	                        	cellCode = apiField.get().getEntityFieldAlias();
	                        }
	                    }
					}
					//aggiunge la proprietà {chiave: valore} al json di riga
					jsonRow.put(cellCode, cellValue);
				}
				//aggiunge la riga corrente all'elenco
				jsonRows.put(jsonRow);
			}
			jsonData.put("rows",jsonRows);
			return jsonData;
		}
		catch (Exception e) {
			closeConnection(connection);
			String msg = new StringBuilder()
					.append("telbetixTableToJson: error: -> ")
					.append(e.getMessage()).toString();
			throw new ParsingException(new TelbetixInternalResponse(msg,""));
		}
	}

	//composizione di una stringa rappresentante i campi del FUN dato una occorrenza JSON
	public static String extractFunFieldsFromJson(JSONObject jsonObject) {
		String fieldsListString="";
		try {
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				String value = jsonObject.getString(key);
				fieldsListString += String.format("%s(%s) ",key,value);
			}
			return fieldsListString;
		}
		catch (Exception e) {
			String msg = new StringBuilder()
					.append("extractFunFieldsFromJson: error: -> ")
					.append(e.getMessage()).toString();
			throw new ParsingException(new TelbetixInternalResponse(msg,""));
		}  
	}


	/**
	 * On failure it closes the connection and rethrows as ParsingException carrying the FUN text,
	 * the same contract as the table and tree loaders.
	 */
	private PreparedStatement prepareStatement(String funEntityText,Connection connection) {
		PreparedStatement ps = null;
		try {
			ps = connection.prepareStatement(funEntityText);
			return ps;
		}
		catch (Exception e) {
			closeConnection(connection);
			String msg = new StringBuilder()
					.append("prepareStatement: error: -> ")
					.append(funEntityText)
					.append(": ")
					.append(e.getMessage()).toString();
			throw new ParsingException(new TelbetixInternalResponse(msg,""));
		}
	}

	/**
	 * A missing property makes trim throw and blank text is replaced by "100"; both, like
	 * non-numeric text, give 100. Any parseable integer, including 0 or a negative, is returned as
	 * it stands.
	 */
	public int getRowsPerPage() {
		int retVal = 0;
		try {
			String rowsPerPage = TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.rowsPerPage").trim();
			if (Strings.isNullOrEmpty(rowsPerPage)) {
				rowsPerPage = "100";
			}
			retVal = Integer.parseInt(rowsPerPage);
		} catch (Exception e) {
			retVal = 100;
		}
		return retVal;
	}

	/**
	 * Reads the file that TelbetixApiConfig resolves for "apiEntities"; any read or parse failure
	 * is logged and null is returned.
	 */
	public static JSONObject getAPIEntityJSONObject() {
		String filePath = TelbetixApiConfig.getFilePath("apiEntities");

		JSONObject contentJson = null;

		try {
			String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8.name());
			contentJson = ConversionUtils.stringToJson(content);
		} catch (Exception e) {
			LOGGER.error("feedEntityListFromJson: error -> ", e.getMessage());
			e.printStackTrace();
		}
		return contentJson;
	}

	/**
	 * Expects
	 * {"details":{"list":[{"apiEntity":{"entityCode":…,"entityAlias":…,"entityParametro":…}}]}}. A
	 * null or malformed file, or a failing schema write, ends the loop inside the try, and the
	 * entities added up to that point are returned.
	 */
	@Override
	public List<APIEntity> fetchEntityList() {
		List<APIEntity> apiEntities = new ArrayList<APIEntity>();

		try {
			JSONObject contentJson = getAPIEntityJSONObject();

			JSONObject details = (JSONObject) contentJson.get("details");
			JSONArray entityList = (JSONArray) details.get("list");

			entityList.forEach(ent -> {

				JSONObject apiEntity = (JSONObject) ((JSONObject) ent).get("apiEntity");
				String entityCode = (String) apiEntity.get("entityCode");
				String entityAlias = (String) apiEntity.get("entityAlias");
				String entityParametro = (String) apiEntity.get("entityParametro");
				// This existence check uses the literal "/swagger/models/<alias>" with no
				// ".json", while writeEntitySchema writes through getFilePath. The two paths
				// differ, so a schema is regenerated for every entity on each load.
				String filePathEntityProperties = Paths.get("/swagger/models/", entityAlias).toString();
				File entityFile = new File(filePathEntityProperties);
				if (!entityFile.exists()) {
					// Writes the schema file and keeps existing aliases; the empty key string
					// leaves the key slot of the by-id query empty.
					writeEntitySchema(true, false, entityCode, entityAlias, "");
				}
				apiEntities.add(new APIEntity(entityCode, entityAlias, entityParametro));
				LOGGER.info(String.format("feedEntityListFromJson: -> code:%s , description:%s", entityCode,
						entityAlias));

			});

		} catch (Exception e) {
			LOGGER.error("feedEntityListFromJson: error -> ", e.getMessage());
			e.printStackTrace();
		}

		return apiEntities;
	}

	/**
	 * Runs a list query and a by-id query, both asking for the schema, and merges their columns
	 * into one object schema whose properties carry type, description and alias. Each query opens
	 * and closes its own connection, and any failure, including NotFoundException for a short
	 * code, becomes a ParsingException.
	 */
	@Override
	public JSONObject writeEntitySchema(boolean writeJson, boolean overwriteAlias, String entityCode,
			String aEntityType, String aKeys) {

		JSONObject vResp = new JSONObject();

		try {

			List<APIEntityField> oldFields = null;
			// Aliases already in the entity's schema file are read first, unless overwriteAlias
			// asks for the column codes to replace them.
			if (!overwriteAlias) {
				oldFields = getExistingAlias(aEntityType);
			}

			String acodNum = "$$$";
			String parExt = "";

			TelbetixInternalResponse connRespList = this
					.queryEntityList(entityCode, "A§USAG = '" + acodNum + "'", parExt, true);
			JSONObject jsonList = connRespList.getJsonResponse();

			TelbetixInternalResponse connRespListById = queryEntityById(entityCode, aKeys,
					parExt, true);
			JSONObject jsonListById = connRespListById.getJsonResponse();

			vResp.put("type", "object");
			vResp.put("id", aEntityType);
			JSONArray jsonRequired = new JSONArray();
			jsonRequired.put("I/01");
			jsonRequired.put("I/02");
			jsonRequired.put("I/09");
			vResp.put("required", jsonRequired);
			JSONObject jsonProperties = new JSONObject();

			JSONArray schemaFields = (JSONArray) jsonList.get("schema");
			for (int i = 0; i < schemaFields.length(); i++) {
				// List columns are added first; addJsonSchemaProperty skips codes already present,
				// so for a column found by both queries the list entry wins.
				addJsonSchemaProperty(schemaFields.getJSONObject(i), jsonProperties, oldFields, overwriteAlias);
			}

			schemaFields = (JSONArray) jsonListById.get("schema");
			for (int i = 0; i < schemaFields.length(); i++) {
				addJsonSchemaProperty(schemaFields.getJSONObject(i), jsonProperties, oldFields, overwriteAlias);
			}

			vResp.put("properties", jsonProperties);

			// The schema is returned whether or not it is written; writing replaces the file at
			// the path that getExistingAlias reads.
			if (writeJson) {
				String filePath = TelbetixApiConfig.getFilePath(aEntityType);

				File entityFile = new File(filePath);
				if (entityFile.exists()) {
					entityFile.delete();
				}

				Files.write(Paths.get(filePath), vResp.toString().getBytes());
			}

			return vResp;
		} catch (Exception e) {
			String msg = new StringBuilder("Schema-POST: error -> ").append(e.getMessage()).toString();
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));
		}
	}

	/**
	 * Adds one property keyed by the column code unless that code is already present. Type comes
	 * from "ogg": "NR" gives int32, "D8*YYMD" date, "I12" date-time, the two yes/no codes boolean,
	 * anything else string. The alias is the earlier alias for the same code when kept, otherwise
	 * the code itself.
	 */
	private static void addJsonSchemaProperty(JSONObject schemaField, JSONObject jsonProperties,
			List<APIEntityField> oldFields, boolean overwriteAlias) {
		String fieldName = schemaField.getString("code");
		if (!jsonProperties.has(fieldName)) {

			String fieldDescription = schemaField.getString("text");
			String fieldOgg = schemaField.getString("ogg");

			String fieldType = "string";
			if (fieldOgg.equals("NR")) {
				fieldType = "int32";
			} else if (fieldOgg.equals("D8*YYMD")) {
				fieldType = "date";
			} else if (fieldOgg.equals("I12")) {
				// TODO trasformare in data esatta
				fieldType = "date-time";
			} else if (fieldOgg.equals("V2SI/NO") || fieldOgg.equals("V2YES/NO")) {
				fieldType = "boolean";
			}

			String fieldAlias = fieldName;
			if (!overwriteAlias && (oldFields != null)) {
				APIEntityField oldField = oldFields.stream().filter(x -> x.getEntityFieldCode().equals(fieldName))
						.findFirst().orElse(null);
				if (oldField != null) {
					fieldAlias = oldField.getEntityFieldAlias();
				}
			}

			JSONObject jsonProperty = new JSONObject();
			jsonProperty.put("type", fieldType);
			jsonProperty.put("description", fieldDescription);
			jsonProperty.put("alias", fieldAlias);
			jsonProperties.put(fieldName, jsonProperty);
		}
	}

	/**
	 * Returns an empty list when the schema file is absent. Each property whose value is an object
	 * becomes a code and alias pair; a property without "alias", or an unreadable file, throws
	 * ParsingException, so regeneration then works only with overwriteAlias true.
	 */
	private static List<APIEntityField> getExistingAlias(String aEntityType) {
		List<APIEntityField> fields = new ArrayList<APIEntityField>();
		String filePath = TelbetixApiConfig.getFilePath(aEntityType);

		File entityFile = new File(filePath);
		if (entityFile.exists()) {
			try {
				String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8.name());
				JSONObject contentJson = ConversionUtils.stringToJson(content);

				JSONObject properties = (JSONObject) contentJson.get("properties");

				Iterator<String> keys = properties.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					if (properties.get(key) instanceof JSONObject) {
						JSONObject field = (JSONObject) properties.get(key);

						String fieldCode = key;
						String fieldAlias = field.getString("alias");

						fields.add(new APIEntityField(fieldCode, fieldAlias));
					}
				}
			} catch (Exception e) {
				String msg = new StringBuilder("getExistingAlias: error -> ").append(e.getMessage()).toString();
				throw new ParsingException(new TelbetixInternalResponse(msg, ""));
			}
		}
		return fields;
	}
}
