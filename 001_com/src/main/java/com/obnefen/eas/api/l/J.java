/*
 * Declares a JDBC data source configuration over b: resource and JNDI names, driver class, connect
 * URL, database user and password, driver properties, CMP type mapping, and pool sizing and timing
 * values.
 */
package com.obnefen.eas.api.l;

import java.util.Properties;

public interface J extends b {

	public abstract String getCmpTypeMapping();

	public abstract String getConnectUrl();

	public abstract String getDescription();

	public abstract String getDriverClassname();

	public abstract String getJndiName();

	public abstract String getDatabasePassword();

	public abstract String getResourceName();

	public abstract String getDatabaseUsername();

	public abstract void setCmpTypeMapping(String cmpTypeMapping);

	public abstract void setConnectUrl(String connectUrl);

	public abstract void setDescription(String description);

	public abstract void setDriverClassname(String driverClassname);

	public abstract void setJndiName(String jndiName);

	public abstract void setDatabasePassword(String databasePassword);

	public abstract void setResourceName(String resourceName);

	public abstract void setDatabaseUsername(String databaseUsername);

	/**
	 * Extra driver settings are passed as one Properties object beside the named fields.
	 */
	public abstract Properties getDriverProperties();

	public abstract void setDriverProperties(Properties driverProperties);

	/**
	 * Maximum connections, idle timeout, time to live and statement cache size are write-only here
	 * and take Strings, so converting them to numbers is left to the implementation.
	 */
	public abstract void setMaxConnections(String maxConnections);

	public abstract void setIdleTimeout(String idleTimeout);

	public abstract void setTimeToLive(String timeToLive);

	public abstract void setPreparedStatementCacheSize(String cacheSize);
}
