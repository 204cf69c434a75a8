package com.obnefen.eas.toolcommands.jdbc;

import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

/**
 * Removes a data source from a server's JDBC resource; its managed object drops it from the
 * running server and from the server's preferences.
 */
public class JDBCRemoveDataSourceCommandImpl extends AbstractToolCommand {

	protected String resourceName;

	public void execute() throws Exception {
		ObjectName on = new ObjectName(getDomainName() + ":j2eeType=JDBCDataSource,name=" + resourceName
				+ ",J2EEServer=" + getServerName() + ",JDBCResource=JDBC");
		getManagementEJB().invoke(on, "remove", new Object[] {}, new String[] {});
	}

	public boolean validate() {
		if (resourceName == null || resourceName.length() == 0) {
			commandLog.error("No data source name specified");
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
}
