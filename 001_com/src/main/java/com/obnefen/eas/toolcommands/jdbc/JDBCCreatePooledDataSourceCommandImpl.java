/*
 * Asks a server's JDBC resource bean, found through the data source command's helper, to create a
 * pooled data source by invoking "createPooledDataSource". The call passes four strings, the pool
 * size and test interval as ints, and the test statement. validate requires the three names and a
 * pool size of at least 1. The test interval and statement are passed as set, including a null
 * statement.
 */
package com.obnefen.eas.toolcommands.jdbc;

import com.obnefen.eas.api.l.JDBCCreatePooledDataSourceCommand;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

/**
 * Creates a pooled data source over an XA data source already bound in JNDI, in a server's JDBC
 * resource.
 */
public class JDBCCreatePooledDataSourceCommandImpl extends AbstractToolCommand implements JDBCCreatePooledDataSourceCommand {

	protected String resourceName;
	protected String jndiName;
	protected String dataSourceJndiName;
	protected String description = "";
	/**
	 * Defaults to 10; validate rejects values below 1.
	 */
	protected int maxPoolSizeInt = 10;
	/** Seconds between connection tests; 0 tests none. */
	protected int connectionTestInterval = 0;
	/**
	 * May stay null; it is passed to the bean as is.
	 */
	protected String connectionTestStatement;

	public void execute() throws Exception {
		String s = String.class.getName();
		// Integer.TYPE.getName() is "int", so the signature names primitive parameters while the
		// values travel boxed as Integer.
		String i = Integer.TYPE.getName();
		getManagementEJB().invoke(
				JDBCCreateDataSourceCommandImpl.getJDBCResourceName(getDomainName(), getServerName()),
				"createPooledDataSource",
				new Object[] { resourceName, description, jndiName, dataSourceJndiName,
						new Integer(maxPoolSizeInt), new Integer(connectionTestInterval), connectionTestStatement },
				new String[] { s, s, s, s, i, i, s });
	}

	public boolean validate() {
		// Uses the data source command's empty check: null and "" fail, but a blank " " passes.
		if (JDBCCreateDataSourceCommandImpl.isEmpty(resourceName)) {
			commandLog.error("No pooled data source name specified");
			return false;
		}
		if (JDBCCreateDataSourceCommandImpl.isEmpty(jndiName)) {
			commandLog.error("No JNDI name specified");
			return false;
		}
		if (JDBCCreateDataSourceCommandImpl.isEmpty(dataSourceJndiName)) {
			commandLog.error("No data source JNDI name specified");
			return false;
		}
		// Only the pool size is range-checked; connectionTestInterval goes to the bean as set.
		if (maxPoolSizeInt < 1) {
			commandLog.error("The maximum pool size must be 1 or more");
			return false;
		}
		return true;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getDataSourceJndiName() {
		return dataSourceJndiName;
	}

	public void setDataSourceJndiName(String dataSourceJndiName) {
		this.dataSourceJndiName = dataSourceJndiName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public int getMaxPoolSizeInt() {
		return maxPoolSizeInt;
	}

	public void setMaxPoolSizeInt(int maxPoolSizeInt) {
		this.maxPoolSizeInt = maxPoolSizeInt;
	}

	public int getConnectionTestInterval() {
		return connectionTestInterval;
	}

	public void setConnectionTestInterval(int connectionTestInterval) {
		this.connectionTestInterval = connectionTestInterval;
	}

	public String getConnectionTestStatement() {
		return connectionTestStatement;
	}

	public void setConnectionTestStatement(String connectionTestStatement) {
		this.connectionTestStatement = connectionTestStatement;
	}
}
