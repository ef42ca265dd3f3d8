package com.telbetix.qylog.readwrite.utils;

import com.github.wnameless.json.flattener.JsonFlattener;
import com.telbetix.qylog.pojo.QylogLogRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsfr.json.JsonPathListener;
import org.jsfr.json.JsonSurfer;
import org.jsfr.json.JsonSurferJsonSimple;
import org.jsfr.json.ParsingContext;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * QylogJSONUtils is the JSON utility class for Qylog project.
 * 
 *
 */
public class QylogJSONUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(QylogJSONUtils.class);

	/**
	 * Finds multiple JSON pieces inside a JSON payload using a JSONPath search rule.
	 * 
	 * @param jsonString JSON string
	 * @param jsonPath   JSONPath search expression
	 * 
	 * @return List<JSONObject> list of JSON pieces
	 */
	public static List<JSONObject> findMany(String jsonString, String jsonPath) {
		// One JsonSurfer pass collects every match in document order; every match is cast to
		// JSONObject, so a path that hits an array or a scalar throws ClassCastException.
		final List<JSONObject> results = new ArrayList<JSONObject>();
		JsonSurfer surfer = JsonSurferJsonSimple.INSTANCE;
		surfer.configBuilder().bind(jsonPath, new JsonPathListener() {
			@Override
			public void onValue(Object value, ParsingContext context) {
				results.add((JSONObject) value);
			}
		}).buildAndSurf(jsonString);
		return results;
	}

	/**
	 * Finds a single JSON piece inside a JSON payload using a JSONPath search rule.
	 * 
	 * @param jsonString JSON string
	 * @param jsonPath   JSONPath search expression
	 * 
	 * @return JSONObject JSON piece if found, otherwise null
	 */
	public static JSONObject findOne(String jsonString, String jsonPath) {
		List<JSONObject> results = findMany(jsonString, jsonPath);
		// Only the first match is returned, and an empty result gives null.
		if (results != null && results.size() > 0) {
			return results.get(0);
		}
		return null;
	}

	/**
	 * Converts a list of JSONObject to a list of QylogLogRecord.
	 * 
	 * @param jsonObjects List of JSONObject to convert
	 * 
	 * @return List<QylogLogRecord> converted list
	 */
	public static List<QylogLogRecord> fromJSON(List<JSONObject> jsonObjects) {
		List<QylogLogRecord> logRecords = new ArrayList<QylogLogRecord>();
		for (JSONObject jsonObject : jsonObjects) {
			logRecords.add(fromJSON(jsonObject));
		}
		return logRecords;
	}

	/**
	 * Converts a JSONObject to a QylogLogRecord.
	 * 
	 * @param jsonObject JSONObject to convert
	 * 
	 * @return QylogLogRecord converted piece
	 */
	public static QylogLogRecord fromJSON(JSONObject jsonObject) {
		String json = jsonObject.toJSONString();
		// Nested objects become dotted keys, so {"a":{"b":1}} gives the key "a.b".
		Map<String, Object> flattenJson = JsonFlattener.flattenAsMap(json);
		QylogLogRecord logRecord = new QylogLogRecord();
		logRecord.setFields(flattenJson);
		return logRecord;
	}

	/**
	 * Converts from Map<String, Object> to JSONObject.
	 * 
	 * @param name name of JSON element
	 * 
	 * @param map  map to turn into JSON
	 * 
	 * @return JSONObject json representation
	 */
	public static JSONObject toJSON(String name, Map<String, Object> map) {
		JSONObject jsonRoot = new JSONObject();
		JSONObject jsonMap = new JSONObject();
		// The map is nested under name, so flattening prefixes every key with "name.".
		jsonMap.putAll(map);
		jsonRoot.put(name, jsonMap);
		return jsonRoot;
	}

	public static Map<String, Object> flattenMap(String name, Map<String, Object> map) {
		JSONObject json = toJSON(name, map);
		// For name "r" and map {x=1} the flattened map is {"r.x"=1}.
		Map<String, Object> flattenedJson = JsonFlattener.flattenAsMap(json.toJSONString());
		return flattenedJson;
	}
}
