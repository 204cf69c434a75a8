/*
 * Asks a server's JDBC resource bean to create a data source by invoking "createDataSource" with
 * the command's settings. validate checks the four required names and that each pool value that is
 * set parses as an int. execute then packs the four pool settings into a Properties keyed by their
 * names. It passes that set, together with the driver properties, after eight string arguments.
 * The static helpers getJDBCResourceName and isEmpty are also used by the pooled data source
 * command.
 */
package com.obnefen.eas.toolcommands.jdbc;

import com.obnefen.eas.api.l.J;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import java.util.Properties;

import javax.management.ObjectName;

/**
 * Creates a JDBC data source (a driver, its connect URL and login) in a server's JDBC resource.
 * The pool settings left unset are the resource's defaults.
 */
public class JDBCCreateDataSourceCommandImpl extends AbstractToolCommand implements J {

	protected String resourceName;
	protected String jndiName;
	/**
	 * Starts empty, and setDescription maps null to empty.
	 */
	protected String description = "";
	protected String driverClassname;
	protected String connectUrl;
	protected String cmpTypeMapping;
	protected String databaseUsername;
	protected String databasePassword;
	/**
	 * setDriverProperties replaces null with an empty set, so the bean gets a Properties object
	 * even when none was given.
	 */
	protected Properties driverProperties = new Properties();
	/**
	 * Pool values stay strings so that an unset one is null and left out; validate checks that the
	 * ones set parse as int.
	 */
	protected String maxConnections;
	protected String idleTimeout;
	protected String timeToLive;
	protected String preparedStatementCacheSize;

	public void execute() throws Exception {
		// Pool settings go by name; unset ones are left out.
		Properties poolProperties = new Properties();
		// With only maxConnections set to "20", poolProperties holds just maxConnections=20.
		putIfSet(poolProperties, "maxConnections", maxConnections);
		putIfSet(poolProperties, "idleTimeout", idleTimeout);
		putIfSet(poolProperties, "timeToLive", timeToLive);
		putIfSet(poolProperties, "preparedStatementCacheSize", preparedStatementCacheSize);

		String s = String.class.getName();
		String p = Properties.class.getName();
		// The signature array must list one type per argument in the same order: eight strings,
		// then the driver and pool Properties.
		getManagementEJB().invoke(getJDBCResourceName(getDomainName(), getServerName()), "createDataSource",
				new Object[] { resourceName, description, jndiName, driverClassname, connectUrl,
						databaseUsername, databasePassword, cmpTypeMapping, driverProperties, poolProperties },
				new String[] { s, s, s, s, s, s, s, s, p, p });
	}

	public boolean validate() {
		// Checks run in order and stop at the first failure, so only one error is logged.
		if (isEmpty(resourceName)) {
			commandLog.error("No data source name specified");
			return false;
		}
		if (isEmpty(jndiName)) {
			commandLog.error("No JNDI name specified");
			return false;
		}
		if (isEmpty(driverClassname)) {
			commandLog.error("No driver class specified");
			return false;
		}
		if (isEmpty(connectUrl)) {
			commandLog.error("No connection URL specified");
			return false;
		}
		// isNumber treats null as unset; "20s" for maxConnections logs "The value of
		// -maxconnections must be a number: 20s" and fails.
		if (!isNumber(maxConnections, "maxconnections") || !isNumber(idleTimeout, "idletimeout")
				|| !isNumber(timeToLive, "timetolive")
				|| !isNumber(preparedStatementCacheSize, "preparedstatementcachesize")) {
			return false;
		}
		return true;
	}

	/** The server's JDBC resource bean. */
	static ObjectName getJDBCResourceName(String domainName, String serverName) throws Exception {
		// For domain "dom" and server "srv" this gives
		// "dom:j2eeType=JDBCResource,name=JDBC,J2EEServer=srv".
		return new ObjectName(domainName + ":j2eeType=JDBCResource,name=JDBC,J2EEServer=" + serverName);
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Uses Integer.parseInt, so zero and negative values pass, while values beyond the int range
	 * or with spaces fail.
	 */
	boolean isNumber(String value, String option) {
		if (value == null) {
			return true;
		}
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException ex) {
			commandLog.error("The value of -" + option + " must be a number: " + value);
			return false;
		}
	}

	static void putIfSet(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
	}

	public String getCmpTypeMapping() {
		return cmpTypeMapping;
	}

	public void setCmpTypeMapping(String cmpTypeMapping) {
		this.cmpTypeMapping = cmpTypeMapping;
	}

	public String getConnectUrl() {
		return connectUrl;
	}

	public void setConnectUrl(String connectUrl) {
		this.connectUrl = connectUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public String getDriverClassname() {
		return driverClassname;
	}

	public void setDriverClassname(String driverClassname) {
		this.driverClassname = driverClassname;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getDatabasePassword() {
		return databasePassword;
	}

	public void setDatabasePassword(String databasePassword) {
		this.databasePassword = databasePassword;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getDatabaseUsername() {
		return databaseUsername;
	}

	public void setDatabaseUsername(String databaseUsername) {
		this.databaseUsername = databaseUsername;
	}

	public Properties getDriverProperties() {
		return driverProperties;
	}

	public void setDriverProperties(Properties driverProperties) {
		this.driverProperties = driverProperties == null ? new Properties() : driverProperties;
	}

	public void setMaxConnections(String maxConnections) {
		this.maxConnections = maxConnections;
	}

	public void setIdleTimeout(String idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public void setTimeToLive(String timeToLive) {
		this.timeToLive = timeToLive;
	}

	public void setPreparedStatementCacheSize(String cacheSize) {
		this.preparedStatementCacheSize = cacheSize;
	}
}
