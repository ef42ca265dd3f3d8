package com.telbetix.api.apiservice.models.actions;

/**
 * A value given for one [code] placeholder of an action's fun.
 */
public class ActionParameter {

	private String parameterCode;
	private String parameterValue;

	/**
	 * Neither field has a setter, so a parameter keeps the values it was built with.
	 */
	public ActionParameter(String parameterCode, String parameterValue) {
		this.parameterCode = parameterCode;
		this.parameterValue = parameterValue;
	}

	public String getParameterCode() {
		return parameterCode;
	}

	public String getParameterValue() {
		return parameterValue;
	}
}
