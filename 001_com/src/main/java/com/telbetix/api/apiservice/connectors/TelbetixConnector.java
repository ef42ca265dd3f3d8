package com.telbetix.api.apiservice.connectors;

import com.google.gson.Gson;
import com.telbetix.api.apiservice.authentication.ApiKeyClaims;
import com.telbetix.api.apiservice.authentication.ApiKeyManager;
import com.telbetix.api.apiservice.configurations.TelbetixApiPropertiesHandler;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.ActionParameter;
import com.telbetix.api.apiservice.models.actions.ActionTag;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePre;
import com.telbetix.api.apiservice.models.configuration.TelbetixConfiguration;
import com.telbetix.api.apiservice.models.exceptions.CommunicationException;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.TelbetixConnectorUtils;
import com.telbetix.as400.telbetix.connector.ConnectionFactoryNoCdiImpl;
import com.telbetix.data.aggregator.DataAggregator;
import com.telbetix.data.datasource.DataSourceContext;
import com.telbetix.data.models.WorkerKey;
import com.telbetix.data.models.WorkerNode;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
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
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixConnector extends TelbetixApiBaseConnector implements TelbetixApiConnector {

	private static final String LOA39_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(%s)) INPUT()";
	private static final String MEMBERS_LIST_FUN = "F(TRE;LOA39_SE;LIS.GRU ) 1(;;%s)";
	private static final String PRE_TRANSFORMER_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PRETRS)) INPUT()";
	private static final String PRE_TRANSFORMER_VAR_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PREVAR)) INPUT()";
	private static final String PST_TRANSFORMER_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PSTTRS)) INPUT()";
	private static final String PST_TRANSFORMER_VAR_FUN = "F(EXB;LOA39_SE;MAT.TAG) 1(;;%s) 2(;;) P(Tag(::A39.PSTVAR)) INPUT()";
	private static final String SEARCH_BY_TEXT_FUN = "F(TRE;B£_063_02;TRE.FUN) 1(;;) 2(;;) INPUT(%S)";
	
	private static final String CRED_VALIDATION_FUN = "F(EXB;WE_110_03;USR.LGI) INPUT(USR(%s) PWD(%s))";

	private static final String GET_TOKEN_FUN = "F(TRE;WE_110_03;USR.TKN) INPUT(USR(%s) PWD(%s))";

	protected static final Logger LOGGER = LoggerFactory.getLogger(TelbetixConnector.class);

	private TelbetixApiPropertiesHandler telbetixApiPropertiesHandler = TelbetixApiPropertiesHandler.getInstance();

	private ConnectionFactoryNoCdiImpl connectionFactory;

	private static TelbetixConnector instance;
	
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
		connectorName = "telbetix";
		connectionFactory = new ConnectionFactoryNoCdiImpl(new TelbetixConfiguration());
	}
	
	public TelbetixApiPropertiesHandler getTelbetixApiPropertiesHandler() {
		return telbetixApiPropertiesHandler;
	}

	public void setTelbetixApiPropertiesHandler(TelbetixApiPropertiesHandler telbetixApiPropertiesHandler) {
		this.telbetixApiPropertiesHandler = telbetixApiPropertiesHandler;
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
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(200);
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
		connResp.setStatus(200);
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
		String finalCode = memberCode + "." + sectionCode;
		String funEntityText = String.format(LOA39_FUN, finalCode, ActionTag.SUB.getValue());
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(200);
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
		String finalCode = memberCode + "." + sectionCode + "." + subCode;
		String funEntityText = String.format(LOA39_FUN, finalCode, ActionTag.MET.getValue());
		connection = openConnection(funEntityText); 

		TelbetixTable telbetixTable = getTelbetixTable(funEntityText, connection);
		vRet = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
		closeConnection(connection); 
		connResp.setJsonResponse(vRet);
		connResp.setStatus(200);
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
		connResp.setStatus(200);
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
		connResp.setStatus(200);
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
		connResp.setStatus(200);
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
		connResp.setStatus(200);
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
		connResp.setStatus(200);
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
		String funEntityText = String.format(SEARCH_BY_TEXT_FUN, textSearch);
		connection = openConnection(funEntityText); 
		TelbetixTreeNode telbetixTreeNode = getTelbetixTree(funEntityText, connection);
		TelbetixTreeNode rowNode = (TelbetixTreeNode) telbetixTreeNode.getChildAt(0);
		String execFun = rowNode.getUserObject().getExec();
		if (execFun != null && execFun.startsWith("F(EXB")) {
			TelbetixTable telbetixTable = getTelbetixTable(execFun, connection);
			JSONObject vRetTable = TelbetixConnectorUtils.telbetixTableToJson(telbetixTable);
			if (telbetixTable.getUIPopup() != null) {
				JSONObject vRetTree = TelbetixConnectorUtils.telbetixTreeToJson(telbetixTable.getUIPopup().getTelbetixTreeNode());
				vRet.append("buttons", vRetTree);
			}
			vRet.append("data", vRetTable);
			vRet.put("FUN", execFun);
			connResp.setJsonResponse(vRet);
			connResp.setStatus(200);		
			closeConnection(connection);
			return connResp;
		} else {		
			connResp.setMessage("Unmanagable query");
			connResp.setStatus(400);		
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
		connection = openConnection(action.getFun()); 
		try {
			if (action.getFun().startsWith("F(TRE")) {
				TelbetixTreeNode telbetixTreeNode = getTelbetixTree(action.getFun(), connection);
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
					vRet = new JSONObject(transformer.post(telbetixTable.getDebugInfo(), null, null));
					closeConnection(connection);		
					connResp.setJsonResponse(vRet);
					connResp.setStatus(200);		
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
		connResp.setStatus(200);		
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
	private void closeConnection(Connection connection) {
		if (connection != null && !connection.isClosed()) {
			connection.close();
		}		
	}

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
			String filePath = this.telbetixApiPropertiesHandler.getPropertiesFilePath() + File.separator + "telbetix.actions";
			File entityFile = new File(filePath);
			boolean useActionStorage = false;
			try {
				useActionStorage = Boolean.valueOf(this.telbetixApiPropertiesHandler.getProperty(this.connectorName, "telbetix.useActionStorage").trim());
			} catch (Exception e) {
				LOGGER.error("Error reading useActionStorage -> {}", e.getMessage());
			}
			if (useActionStorage && entityFile.exists()) {
				String content = new String(Files.readAllBytes(Paths.get(filePath)), StandardCharsets.UTF_8.name());
				List<Action> list1 = new ArrayList<>();
				JSONArray actionList = new JSONArray(content);
				actionList.forEach(action -> {
					String actionAlias = (String) ((JSONObject) action).get("alias");
					String actionFun = (String) ((JSONObject) action).get("fun");
					JSONArray nodes = null;
					if (((JSONObject) action).has("Relations")) {
						nodes = ((JSONObject) action).getJSONArray("Relations");
					}
					List<ActionParameter> actionFunParameters = new ArrayList<>();
					JSONArray arrpar = (JSONArray) ((JSONObject) action).get("funParameters");
					arrpar.forEach(par -> actionFunParameters.add(new ActionParameter((String) par, "")));
					TransformerInterfacePost transformerPost = null;
					if (((JSONObject) action).has("transformerPost")) {
						String vClassNamePost = (String) ((JSONObject) action).get("transformerPost");
						Class vClass;
						try {
							vClass = Class.forName(vClassNamePost);
							transformerPost = (TransformerInterfacePost) vClass.newInstance();
						} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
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
						}
					}
					Map<String, String> actionTransformerPostVar = new HashMap<>();
					if (((JSONObject) action).has("transformerPostVar")) {
						actionTransformerPostVar = new Gson().fromJson(((JSONObject) action).get("transformerPostVar").toString(), Map.class);
					}
					Map<String, String> actionTransformerPreVar = new HashMap<>();
					if (((JSONObject) action).has("transformerPreVar")) {
						actionTransformerPreVar = new Gson().fromJson(((JSONObject) action).get("transformerPreVar").toString(), Map.class);
					}
					Action act = new Action(actionAlias, actionFun, actionTransformerPostVar, actionTransformerPreVar, actionFunParameters);
					act.setTransformerPre(transformerPre);
					act.setTransformerPost(transformerPost);
					if (nodes != null) {
						act.setNodes(nodes);
					}
					list1.add(act);
				});
				list = list1;
			} else {
				List<Action> list2 = new ArrayList<>();
				TelbetixInternalResponse memberResp = membersList();
				JSONObject vMemberResp = null;
				vMemberResp = memberResp.getJsonResponse();
				if (vMemberResp != null) {
					JSONArray members = (JSONArray) vMemberResp.get("rows");
					members.forEach(member -> {
						String k = (String) ((JSONObject) member).keys().next();
						String memberCode = k;
						TelbetixInternalResponse sectionResp = sectionsList(memberCode);
						JSONObject vSectionResp = sectionResp.getJsonResponse();
						if (vSectionResp != null) {
							JSONArray sections = (JSONArray) vSectionResp.get("rows");
							sections.forEach(section -> {
								String sectionCode = ((JSONObject) section).getString("Cod");
								TelbetixInternalResponse subResp = subList(memberCode, sectionCode);
								JSONObject vSubResp = subResp.getJsonResponse();
								if (vSubResp != null) {
									JSONArray subs = (JSONArray) vSubResp.get("rows");
									subs.forEach(sub -> {
										String subCode = ((JSONObject) sub).getString("Cod");
										TelbetixInternalResponse methodResp = subMethod(memberCode, sectionCode, subCode);
										JSONObject vmethodResp = methodResp.getJsonResponse();
										String alias = vmethodResp.getJSONArray("rows").getJSONObject(0).getString("Value");
										TelbetixInternalResponse funResp = subFun(memberCode, sectionCode, subCode);
										JSONObject vfunResp = funResp.getJsonResponse();
										String fun = vfunResp.getJSONArray("rows").getJSONObject(0).getString("Value");
										Action action = new Action(alias, fun);
										TelbetixInternalResponse postTransformerResp = getTransformerPost(memberCode, sectionCode, subCode);
										JSONObject vPostTransformerResp = postTransformerResp.getJsonResponse();
										TelbetixInternalResponse preTransformerResp = getTransformerPre(memberCode, sectionCode, subCode);
										JSONObject vPreTransformerResp = preTransformerResp.getJsonResponse();
										try {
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
										list2.add(action);
									});
								}
							});
						}
					});
				}
				list = list2;
			}
			if (!entityFile.exists() && useActionStorage) {
				String contentJson = (new Gson()).toJson(list);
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
		nodelist = popolateContext(action.getNodes(), nodelist);
		for (WorkerNode node : nodelist) context.addWorkerNode(node);
		JSONObject response = new JSONObject();
		JSONArray array = null;
		long startTime = System.currentTimeMillis();
		String responseString = da.retrieveData(context);
		long endTime = System.currentTimeMillis();
		LOGGER.debug("Total Time Aggregator: " + (endTime - startTime) + " ms");
		if(responseString.startsWith("[")) {
			array = new JSONArray(responseString);
			response.put("data", array);
		}

		connResp = new TelbetixInternalResponse();
		connResp.setJsonResponse(response);
		connResp.setStatus(200);		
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
				for (int j = 0; j < size; j++) {
					workerNode.addChildWorker(lista.get(j));
				}
			}
			nodeList.add(workerNode);
		}
		return nodeList;
	}
	
	/*
	 * Telbetix dedicated services
	 */
	
	@Override
	public boolean validateCredentials(String username, String password) {
		
		String fun = String.format(CRED_VALIDATION_FUN, username, password);

		Connection connection = openConnection(fun);
		TelbetixTable telbetixTable = getTelbetixTable(fun, connection);
		closeConnection(connection);
		if (telbetixTable.getRowCount() > 0) {
			LOGGER.info("AUTH OK, xml: " + telbetixTable.getDebugInfo());
			return true;
		}
		LOGGER.info("AUTH KO, xml: " + telbetixTable.getDebugInfo());
		return false;
	}
	
	@Override
	public boolean checkConnector() {
		if (!telbetixApiPropertiesHandler.getProperty(connectorName, "telbetix.system").isEmpty()) {
			LOGGER.debug("Telbetix connector is configured");
			Connection connection = getConnection();
			try {
				FutureTask<Boolean> theTask = new FutureTask<>(() -> {
					connectionFactory.getConnectionValidator().test(connection);
					return true;
				});

				new Thread(theTask).start();
				theTask.get(40000L, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				LOGGER.error("Issue retrieving connection, can be a problem related to the environment");
				return false;
			} catch (Exception e) {
				LOGGER.error(e.getMessage());
				return false;
			} finally {
				closeConnection(connection);
			}
			return true;
		}
		return true;
	}
	
	@Override
	public String authenticate(String user, String password) throws Exception {
		
		String fun = String.format(GET_TOKEN_FUN, user, password);
		String sessionId = "";
		String expInstant = "";
		Connection connection = openConnection(fun);
		TelbetixTable telbetixTable = getTelbetixTable(fun, connection);
		closeConnection(connection);
	    if(telbetixTable.getRowCount() > 0) {
	    	sessionId = ((Row) telbetixTable.getRows().get(0)).get("$$TKN").getTelbetixObject().getCodice();
	    	expInstant = ((Row) telbetixTable.getRows().get(0)).get("$$SCT").getTelbetixObject().getCodice();
	    	String apiKeySecret = this.telbetixApiPropertiesHandler.getProperties(getConnectorName())
					.getProperty(this.connectorName + ".apiKeySecret");
            return new ApiKeyManager(apiKeySecret, Instant.ofEpochMilli(Long.parseLong(expInstant))).sign(new ApiKeyClaims(sessionId));
	    } else {
	    	throw new Exception("Wrong username or password");
	    }
	}
	
}
