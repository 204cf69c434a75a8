/*
 * Declares the settings of a web listener configuration: name, description, default and virtual
 * host, HTTP, HTTPS and AJP switches, ports and backlogs, key and trust store names, SSL protocol
 * and four security requirement flags, on top of the command contract in b.
 */
package com.obnefen.eas.api.l;

public interface B extends b {
	/**
	 * Ports and backlogs are typed as String here, so parsing them into numbers and checking their
	 * ranges belong to the implementation.
	 */
	public abstract boolean isAjpEnabled();

	public abstract String getDefaultHost();

	public abstract String getDescription();

	public abstract String getHttpBacklog();

	public abstract boolean isHttpEnabled();

	public abstract String getHttpPort();

	public abstract String getHttpsBacklog();

	public abstract boolean isHttpsEnabled();

	public abstract String getHttpsPort();

	public abstract String getName();

	public abstract String getVirtualHost();

	public abstract void setAjpEnabled(boolean ajpEnabled);

	public abstract void setDefaultHost(String defaultHost);

	public abstract void setDescription(String description);

	public abstract void setHttpBacklog(String httpBacklog);

	public abstract void setHttpEnabled(boolean httpEnabled);

	public abstract void setHttpPort(String httpPort);

	public abstract void setHttpsBacklog(String httpsBacklog);

	public abstract void setHttpsEnabled(boolean httpsEnabled);

	public abstract void setHttpsPort(String httpsPort);

	public abstract void setName(String name);

	public abstract void setVirtualHost(String virtualHost);

	/**
	 * Keystore and truststore are given by name rather than as file paths or loaded objects.
	 */
	public abstract void setKeystoreName(String keystoreName);

	public abstract String getKeystoreName();

	public abstract void setTruststoreName(String truststoreName);

	public abstract String getTruststoreName();

	public abstract void setSslProtocol(String protocol);

	public abstract String getSslProtocol();

	/**
	 * Confidentiality, integrity, trust in server and trust in client are separate boolean flags,
	 * each with its own setter and getter.
	 */
	public abstract void setRequireConfidentiality(boolean required);

	public abstract boolean isRequireConfidentiality();

	public abstract void setRequireIntegrity(boolean required);

	public abstract boolean isRequireIntegrity();

	public abstract void setRequireTrustInServer(boolean required);

	public abstract boolean isRequireTrustInServer();

	public abstract void setRequireTrustInClient(boolean required);

	public abstract boolean isRequireTrustInClient();
}
