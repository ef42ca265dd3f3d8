/*
 * Describes one API action: an alias, the function text it runs, its HTTP method and content type,
 * optional pre and post transformers with their variable maps, and a JSON node array. The
 * parameter names of the function are derived from the text whenever the function is set, so
 * changing fun also replaces funParameters.
 */
package com.telbetix.api.apiservice.models.actions;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class Action implements Cloneable{

	private String alias;
	private String fun;
	private JSONArray nodes;
	private String contentType;
	private String method;

	private List<String> funParameters;

	private TransformerInterfacePost transformerPost;
	private TransformerInterfacePre transformerPre;

	private Map<String, String> transformerPostVar;
	private Map<String, String> transformerPreVar;

	public Action(String alias, String fun) {
		setAlias(alias);
		setFun(fun);

	}

	/**
	 * setFun fills funParameters first; the assignment after it then replaces that list with the
	 * one passed in, which may be null.
	 */
	public Action(String alias, String fun, List<String> parameters, Map<String, String> transformerPostVar,
				  Map<String, String> transformerPreVar) {
		setAlias(alias);
		setFun(fun);
		this.funParameters = parameters;

		setTransformerPostVar(transformerPostVar);
		setTransformerPreVar(transformerPreVar);
	}

	public Action(String alias, String fun, List<String> parameters, Map<String, String> transformerPostVar,
			Map<String, String> transformerPreVar, String contentType, String method) {
		setAlias(alias);
		setFun(fun);
		this.funParameters = parameters;

		setTransformerPostVar(transformerPostVar);
		setTransformerPreVar(transformerPreVar);
		setContentType(contentType);
		setMethod(method);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getContentType() { return contentType;}

	public void setContentType(String contentType) { this.contentType = contentType;}

	public String getMethod() { return method;}

	public void setMethod(String method) { this.method = method;}

	public String getFun() {
		return fun;
	}

	public void setFun(String fun) {
		this.fun = fun;
		setFunParameters();
	}

	public JSONArray getNodes() {
		return nodes;
	}

	public void setNodes(JSONArray nodes) {
		this.nodes = nodes;
	}

	/**
	 * Rebuilds the list from scratch on each call; a null or empty fun gives an empty list, never
	 * null.
	 */
	public void setFunParameters() {
		funParameters = new ArrayList<String>();
		if (Strings.isNullOrEmpty(fun)) {
			return;
		}
		
		// Takes each shortest run of text between a [ and the next ], without the brackets; for
		// example "P([id],[name])" yields [id, name].
		Pattern p = Pattern.compile("(?<=\\[).+?(?=\\])");
        Matcher m = p.matcher(fun); // get a matcher object
        while(m.find()) {
          funParameters.add(m.group(0));
        }
	}

	public List<String> getFunParameters() {
		return funParameters;
	}

	public TransformerInterfacePost getTransformerPost() {
		return transformerPost;
	}

	public void setTransformerPost(TransformerInterfacePost transformerPost) {
		this.transformerPost = transformerPost;
	}

	public TransformerInterfacePre getTransformerPre() {
		return transformerPre;
	}

	public void setTransformerPre(TransformerInterfacePre transformerPre) {
		this.transformerPre = transformerPre;
	}

	public Map<String, String> getTransformerPostVar() {
		return transformerPostVar;
	}

	public void setTransformerPostVar(Map<String, String> transformerPostVar) {
		this.transformerPostVar = transformerPostVar;
	}

	public Map<String, String> getTransformerPreVar() {
		return transformerPreVar;
	}

	public void setTransformerPreVar(Map<String, String> transformerPreVar) {
		this.transformerPreVar = transformerPreVar;
	}

	/**
	 * Cloneable is implemented, so super.clone succeeds and fields are copied by reference: a
	 * clone shares the lists, maps, nodes and transformers of the original.
	 */
	@Override
	public Object clone() {

		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return null;
	}
}
