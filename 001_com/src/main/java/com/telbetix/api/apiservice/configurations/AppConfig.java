/*
 * Resolves the service's etc and var directories from MicroProfile Config, unpacks a bundled
 * configuration zip into the etc directory at startup, and reads API keys from the "telbetix"
 * properties. It also builds two lists and caches them in static fields: API entities and actions.
 * The action list comes from walking a member, then section, then sub hierarchy through the
 * connector, with several lookups per sub. The cache getters are synchronized and build a list
 * only while its field is null. They depend on the static connector having been assigned first.
 */
package com.telbetix.api.apiservice.configurations;

import com.google.common.base.Strings;
import com.telbetix.api.apiservice.ContextListener;
import com.telbetix.api.apiservice.TelbetixConnector;
import com.telbetix.api.apiservice.models.actions.Action;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePost;
import com.telbetix.api.apiservice.models.actions.TransformerInterfacePre;
import com.telbetix.api.apiservice.models.apiEntities.APIEntity;
import com.telbetix.api.apiservice.models.apiEntities.APIEntityField;
import com.telbetix.api.apiservice.models.exceptions.ParsingException;
import com.telbetix.api.apiservice.models.httpResponses.TelbetixInternalResponse;
import com.telbetix.api.apiservice.utils.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipInputStream;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.eclipse.microprofile.config.Config;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class AppConfig {
	public static enum AllowedMethods {
		GET, POST, PUT, DELETE, OPTIONS
	};

	private static final Logger LOGGER = LoggerFactory.getLogger(AppConfig.class);

	public static final String APP_NAME = "telbetix-rest-api";
	public static final String API_CONTEXT = "api";
	public static final String ETC_ROOT = "ETC_ROOT";
	public static final String VAR_ROOT = "VAR_ROOT";

	/**
	 * Static caches shared by every caller: null means not built yet, and the getters fill them
	 * once; setting one back to null makes the next getter call rebuild it.
	 */
	private static List<APIEntity> apiEntities = null;
	private static List<Action> actions = null;
	public static final String ETC = "/etc";

	public static final String VAR = "/var";

	public static String MSG001 = "The operation completed successfully";
	public static String MSG002 = "Get Entities";
	public static String MSG003 = "Write Entity";
	public static String MSG004 = "Delete Entity";
	public static String MSG005 = "Introspection Entity";
	public static String MSG006 = "Delete Entity";
	public static String MSG007 = "Check Authorization";
	public static String MSG008 = "The Server Do Not Respond";
	public static String MSG009 = "Update Entity";
	public static String MSG010 = "Class {0} not implemented";
	public static String MSG011 = "The operation did not complete successfully";
	public static String MSG012 = "Action management";

	/**
	 * Held statically so the static getters such as getApiEntities can reach it; setConnector
	 * writes the same field.
	 */
	@Inject
	private static TelbetixConnector connector;

	@Inject
	private Config config;

	public static TelbetixConnector getConnector() {
		return connector;
	}
	
	public void setConnector(TelbetixConnector connector) {
		AppConfig.connector = connector;
	}
	
	Config getConfig() {
		return config;
	}

	void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Runs after injection, so config is available when initializeEtc resolves the etc root.
	 */
	@PostConstruct
	public void init() {
		initializeEtc();
	}

	/**
	 * Prepends "api" with no separator, so "ETC_ROOT" is looked up as "apiETC_ROOT".
	 */
	private String getPrefixedVariableName(String name) {
		return new StringBuilder(API_CONTEXT).append(name).toString();
	}

	/**
	 * Tries "apiETC_ROOT" first, then "ETC_ROOT"; an empty value counts as unset and falls through
	 * to the home-based default.
	 */
	public String getEtcRoot() {
		String etcPath = getOptionalValue(ETC_ROOT, String.class)
				.orElse(getConfig().getOptionalValue(ETC_ROOT, String.class).orElse(""));
		// With no root configured the base is user.home (or "/" if that is missing too), giving
		// for example "<home>/etc/telbetix-rest-api/api".
		String etcRoot = new StringBuilder(
				etcPath != null && !etcPath.isEmpty() ? etcPath
						: getConfig().getOptionalValue("user.home", String.class).orElse("/")).append(ETC)
								.append("/").append(APP_NAME)
								.append("/").append(API_CONTEXT)
								.toString();
		return etcRoot;
	}

	/**
	 * Mirrors getEtcRoot with "/var", e.g. VAR_ROOT=/data gives "/data/var/telbetix-rest-api/api".
	 */
	public String getVarRoot() {
		String varPath = getOptionalValue(VAR_ROOT, String.class)
				.orElse(getConfig().getOptionalValue(VAR_ROOT, String.class).orElse(""));
		String varRoot = new StringBuilder(
				varPath != null && !varPath.isEmpty() ? varPath
						: getConfig().getOptionalValue("user.home", String.class).orElse("/")).append(VAR)
								.append("/").append(APP_NAME)
								.append("/").append(API_CONTEXT)
								.toString();
		return varRoot;
	}

	/**
	 * Both lookups run before filtering, and the prefixed name wins when both are set.
	 */
	private <T> Optional<T> getOptionalValue(String varName, Class<T> type) {
		return Stream.of(getConfig().getOptionalValue(getPrefixedVariableName(varName), type),
				getConfig().getOptionalValue(varName, type)).filter(Optional::isPresent).map(Optional::get).findFirst();
	}

	/**
	 * Unpacks only when the root directory is absent; an existing directory is left as it is, even
	 * if it holds only some of the files.
	 */
	private void initializeEtc() {
		Path etcRoot = Paths.get(getEtcRoot());
		if (!Files.exists(etcRoot)) {
			LOGGER.info("Initializing etc dir...");
			try (ZipInputStream zis = new ZipInputStream(
					AppConfig.class.getResourceAsStream("/com/telbetix/api/apiservice/conf.zip"))) {
				// The target directory is created before unzipping so extracted entries have a
				// parent to go into.
				Files.createDirectories(etcRoot);
				ZipUtils.unzip(zis, etcRoot);
			} catch (IOException ex) {
				LOGGER.error("Error unzipping conf", ex);
				// Rethrown unchecked so that a failed unpack during init stops the bean from being
				// created, rather than leaving a half-filled etc directory in use.
				throw new RuntimeException(ex);
			}
		}
	}

	/**
	 * Any exception, including a null property value reaching trim, is logged and yields an empty
	 * string instead of a key.
	 */
	public static String getA39ApiKey() {
		String retVal = "";
		try {
			String apiKey = TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.a39Key").trim();
			retVal = apiKey;
		} catch (Exception e) {
			LOGGER.error("Error reading API key A39 -> ", e.getMessage());
		}
		return retVal;
	}

	/**
	 * Same handling as getA39ApiKey: any failure gives an empty string.
	 */
	public static String getTelbetixRestApiKey() {
		String retVal = "";
		try {
			String apiKey = TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.restApiKey").trim();
			retVal = apiKey;
		} catch (Exception e) {
			LOGGER.error("Error reading API key TelbetixRestApi -> ", e.getMessage());
		}
		return retVal;
	}

	/**
	 * The lock ensures concurrent first calls build the list once; the build uses the static
	 * connector, so it must be set before the first call.
	 */
	public static synchronized List<APIEntity> getApiEntities() {
		if (apiEntities == null) {
			apiEntities = feedEntityListFromJson(getConnector());
		}
		return apiEntities;
	}

	/**
	 * The connector argument is used only on the first call; later calls return the cached list
	 * whatever is passed. If getActionList throws, the field stays null and the next call tries
	 * again.
	 */
	public static synchronized List<Action> getActions(TelbetixConnector connector) {
		if (actions == null) {
			actions = getActionList(connector);
		}
		return actions;
	}

	/**
	 * Not synchronized; passing null forces the next getActions call to rebuild.
	 */
	public static void setActions(List<Action> actions) {
		AppConfig.actions = actions;
	}

	public static void setApiEntities(List<APIEntity> apiEntities) {
		AppConfig.apiEntities = apiEntities;
	}

	/**
	 * Returns a new three-entry list on each call and touches neither static cache.
	 */
	public static List<APIEntity> feedEntityList() {
		List<APIEntity> apiEntities = new ArrayList<APIEntity>();

		apiEntities.add(new APIEntity("CNCLI", "customers", "CNCLI"));
		apiEntities.add(new APIEntity("ARART", "items", "ARART"));
		apiEntities.add(new APIEntity("H3£TDO", "todos", "TDO"));

		return apiEntities;
	}

	/**
	 * String.valueOf turns a null type into "null.json"; e.g. "customers" resolves to "<real path
	 * of /swagger/models/>/customers.json".
	 */
	public static String getFilePath(String aEntityType) {
		String fileName = new StringBuilder(String.valueOf(aEntityType)).append(".json").toString();

		String relativeWebPath = "/swagger/models/";
		LOGGER.info(String.format("feedEntityListFromJson: relativeWebPath -> %s", relativeWebPath));

		String absoluteDiskPath = getAbsoluteDiskPath(relativeWebPath);
		LOGGER.info(String.format("feedEntityListFromJson: absoluteDiskPath -> %s", absoluteDiskPath));
		String filePath = Paths.get(absoluteDiskPath, fileName).toString();

		return filePath;
	}

	/**
	 * Depends on ContextListener.context having been set before this is called.
	 */
	public static String getAbsoluteDiskPath(String relativeWebPath) {
		String absoluteDiskPath = ContextListener.context.getRealPath(relativeWebPath);
		return absoluteDiskPath;
	}

	/**
	 * Adds one Action for each sub that has both a method row and a fun row. Responses with a null
	 * JSON body at member, section or sub level skip that branch. Any exception, such as a missing
	 * "rows" key, discards the partial list.
	 */
	public static List<Action> getActionList(TelbetixConnector connector) {
		List<Action> list = new ArrayList<Action>();

		try {
			TelbetixInternalResponse memberResp = connector.membersList();
			JSONObject vMemberResp = memberResp.getJsonResponse();

			if (vMemberResp != null) {
				JSONArray members = (JSONArray) vMemberResp.get("rows");
				members.forEach(member -> {
					// Each member row is read as an object whose first key is the member code.
					final String memberCode = ((JSONObject) member).keys().next();

					TelbetixInternalResponse sectionResp = connector.sectionsList(memberCode);
					JSONObject vSectionResp = sectionResp.getJsonResponse();

					if (vSectionResp != null) {
						JSONArray sections = (JSONArray) vSectionResp.get("rows");

						sections.forEach(section -> {
							final String sectionCode = ((JSONObject) section).getString("Cod");

							TelbetixInternalResponse subResp = connector.subList(memberCode,
									sectionCode);
							JSONObject vSubResp = subResp.getJsonResponse();

							if (vSubResp != null) {
								JSONArray subs = (JSONArray) vSubResp.get("rows");
								subs.forEach(sub -> {
									final String subCode = ((JSONObject) sub).getString("Cod");

									TelbetixInternalResponse methodResp = connector
											.subMethod(memberCode, sectionCode, subCode);
									JSONObject vmethodResp = methodResp.getJsonResponse();
									// The alias and fun are taken from the first row. A sub with
									// no method row names no action, one with no fun row has none
									// to run.
									if (vmethodResp.getJSONArray("rows").isEmpty()) {
										return;
									}
									String alias = vmethodResp.getJSONArray("rows").getJSONObject(0).getString("Value");

									TelbetixInternalResponse funResp = connector.subFun(memberCode,
											sectionCode, subCode);

									JSONObject vfunResp = funResp.getJsonResponse();
									if (vfunResp.getJSONArray("rows").isEmpty()) {
										return;
									}

									String fun = vfunResp.getJSONArray("rows").getJSONObject(0).getString("Value");
									// The action is created before the transformer lookups, so it
									// is kept even when transformer loading fails below.
									Action action = new Action(alias, fun);
									/*
									 * POST TRANSFORMER
									 */
									TelbetixInternalResponse postTransformerResp = connector
											.getTransformerPost(memberCode, sectionCode, subCode);
									JSONObject vPostTransformerResp = postTransformerResp.getJsonResponse();
									/*
									 * PRE TRANSFORMER
									 */
									TelbetixInternalResponse preTransformerResp = connector
											.getTransformerPre(memberCode, sectionCode, subCode);
									JSONObject vPreTransformerResp = preTransformerResp.getJsonResponse();
									// Each transformer class is named by the first row's Value and
									// built through its no-arg constructor. Its variable map holds
									// only the first row's Name/Value pair. A variable lookup runs
									// only when its transformer class is present.
									try {
										if (vPostTransformerResp.getJSONArray("rows").length() > 0) {
											String vClassName = vPostTransformerResp.getJSONArray("rows")
													.getJSONObject(0).getString("Value");
											Class vClass = Class.forName(vClassName);
											TransformerInterfacePost transformer = (TransformerInterfacePost) vClass
													.newInstance();
											action.setTransformerPost(transformer);

// POST VARIABLE
											TelbetixInternalResponse postTransformerRespVar = connector
													.getTransformerPostVar(memberCode, sectionCode, subCode);
											JSONObject vPostTransformerRespVar = postTransformerRespVar
													.getJsonResponse();
											if (vPostTransformerRespVar.getJSONArray("rows").length() > 0) {
												String key = vPostTransformerRespVar.getJSONArray("rows")
														.getJSONObject(0).getString("Name");
												String value = vPostTransformerRespVar.getJSONArray("rows")
														.getJSONObject(0).getString("Value");
												Map<String, String> postVarMap = new HashMap<String, String>();
												postVarMap.put(key, value);
												action.setTransformerPostVar(postVarMap);
											}
										}
										if (vPreTransformerResp.getJSONArray("rows").length() > 0) {
											String vClassName = vPreTransformerResp.getJSONArray("rows")
													.getJSONObject(0).getString("Value");
											Class vClass = Class.forName(vClassName);
											TransformerInterfacePre transformer = (TransformerInterfacePre) vClass
													.newInstance();
											action.setTransformerPre(transformer);

// PRE VARIABLE
											TelbetixInternalResponse preTransformerRespVar = connector
													.getTransformerPreVar(memberCode, sectionCode, subCode);
											JSONObject vPreTransformerRespVar = preTransformerRespVar.getJsonResponse();
											if (vPreTransformerRespVar.getJSONArray("rows").length() > 0) {
												String key = vPreTransformerRespVar.getJSONArray("rows")
														.getJSONObject(0).getString("Name");
												String value = vPreTransformerRespVar.getJSONArray("rows")
														.getJSONObject(0).getString("Value");
												Map<String, String> preVarMap = new HashMap<String, String>();
												preVarMap.put(key, value);
												action.setTransformerPreVar(preVarMap);
											}
										}
									} catch (ClassNotFoundException | InstantiationException
											| IllegalAccessException transformerError) {
										LOGGER.info(String.format("Transformer non instanziato correttamente! Error: "
												+ transformerError.getMessage()));
										transformerError.printStackTrace();
									}
									list.add(action);
								});
							}

						});
					}

				});
			}

			LOGGER.info(String.format("getActionList executed succeffully"));
			return list;
		} catch (Exception e) {
			String msg = new StringBuilder("getActionList: error: ").append(e.getMessage()).toString();
			LOGGER.error(msg);
			throw new ParsingException(new TelbetixInternalResponse(msg, ""));
		}

	}

}
