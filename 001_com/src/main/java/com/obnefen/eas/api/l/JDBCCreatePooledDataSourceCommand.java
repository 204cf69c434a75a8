/*
 * Holds the parameters of a management command that creates a pooled JDBC data source, as get/set
 * pairs: the resource and JNDI names, the JNDI name of the data source being pooled, a
 * description, the maximum pool size, and the interval and SQL statement for testing connections.
 */
package com.obnefen.eas.api.l;

/**
 * Creates a pooled JDBC data source on top of a registered data source.
 */
public interface JDBCCreatePooledDataSourceCommand extends b {

	public abstract String getResourceName();

	public abstract void setResourceName(String resourceName);

	public abstract String getJndiName();

	public abstract void setJndiName(String jndiName);

	public abstract String getDataSourceJndiName();

	public abstract void setDataSourceJndiName(String dataSourceJndiName);

	public abstract String getDescription();

	public abstract void setDescription(String description);

	public abstract int getMaxPoolSizeInt();

	public abstract void setMaxPoolSizeInt(int maxPoolSizeInt);

	public abstract int getConnectionTestInterval();

	public abstract void setConnectionTestInterval(int connectionTestInterval);

	public abstract String getConnectionTestStatement();

	public abstract void setConnectionTestStatement(String connectionTestStatement);
}
