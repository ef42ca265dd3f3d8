/*
 * Gives the connector its settings by implementing its Configuration interface, reading each value
 * from the "telbetix" TelbetixApiProperties instance. The pool sizes and CCSID are parsed from
 * text into integers.
 */
package com.telbetix.api.apiservice.configurations;

import com.telbetix.as400.telbetix.connector.Configuration;
import com.telbetix.as400.telbetix.connector.Logger;

public class TelbetixConfiguration implements Configuration {
	
	private static final long serialVersionUID = 1L;
		
	/**
	 * Each getter reads TelbetixApiProperties on every call, so property changes show up on the next
	 * call.
	 */
	public String getEnvironment() {
		return TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.env");
	}
	  
	public String getPassword() {
		return TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.pwd");
	}
	  
	public String getServerName() {
		return TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.system");
	}
	
	public String getUserName() {
		return TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.user");
	}
	
	/**
	 * Always returns null, so the connector gets no logger from this configuration.
	 */
	public Logger getLogger() {
		return null;
	}	

	/**
	 * Integer.parseInt throws NumberFormatException for a missing or non-numeric value, so a bad
	 * entry fails at the call rather than returning a default.
	 */
	public Integer getCCSID()
	{
		return Integer.parseInt(TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.ccsid"));
	}
	
	/**
	 * Same parsing rule as getCCSID applies to each pool setting below.
	 */
	public Integer getMinIdle() {
		return Integer.parseInt(TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.minIdle"));
	}
	
	public Integer getMaxIdle() {
		return Integer.parseInt(TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.maxIdle"));
	}
	
	public Integer getMaxTotal() {
		return Integer.parseInt(TelbetixApiProperties.getInstance("telbetix").getProperty("telbetix.maxTotal"));
	}

}
