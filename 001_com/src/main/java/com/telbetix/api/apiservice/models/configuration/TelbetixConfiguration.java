package com.telbetix.api.apiservice.models.configuration;

import com.telbetix.api.apiservice.configurations.TelbetixApiProperties;
import com.telbetix.as400.telbetix.connector.Configuration;
import com.telbetix.as400.telbetix.connector.Logger;
import com.telbetix.as400.telbetix.connector.SSLStatus;

import java.util.Optional;

/**
 * Data from connection coming from API properties
 *
 */
public class TelbetixConfiguration implements Configuration {

	private static final long serialVersionUID = 1L;

	/**
	 * Static and shared by every instance. It selects the property set used by all getters: the
	 * telbetix keys are read from the telbetix connector's file.
	 */
	public static String connectorName = "telbetix";

	@Override
	public String getEnvironment() {
		// Each getter reads the property afresh on every call, so values are never cached here.
		return TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.env");
	}

	@Override
	public String getPassword() {
		return TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.pwd");
	}

	@Override
	public String getServerName() {
		return TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.system");
	}

	@Override
	public String getUserName() {
		return TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.user");
	}

	@Override
	public Logger getLogger() {
		// There is never a logger; callers must handle a null logger.
		return null;
	}

	@Override
	public Integer getCCSID() {
		// These four numeric getters throw NumberFormatException if the property is absent or not
		// an integer.
		return Integer.parseInt(TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.ccsid"));
	}

	@Override
	public Integer getMinIdle() {
		return Integer.parseInt(TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.minIdle"));
	}

	@Override
	public Integer getMaxIdle() {
		return Integer.parseInt(TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.maxIdle"));
	}

	@Override
	public Integer getMaxTotal() {
		return Integer.parseInt(TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.maxTotal"));
	}

	@Override
	public SSLStatus getSslStatus() {
		// An absent or unrecognized "telbetix.ssl" value falls back to SSL_DISABLED instead of
		// failing.
		Optional<SSLStatus> optionalSSL = SSLStatus.ofValue(getSslStatusValue());
		if (optionalSSL.isPresent()) {
			return optionalSSL.get();
		}

		return SSLStatus.SSL_DISABLED;
	}

	private String getSslStatusValue() {
		return TelbetixApiProperties.getInstance(connectorName).getProperty("telbetix.ssl");
	}
}
