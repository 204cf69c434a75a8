/*
 * Calls listClients, with no arguments, on the server's AppClientAdmin bean, whose name comes from
 * ClientPublishMessageCommandImpl, and keeps the result so returnAppClientStats can hand it back.
 */
package com.obnefen.eas.toolcommands.client;

import com.obnefen.eas.api.clientcontainer.a;
import com.obnefen.eas.api.l.n;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

/**
 * Lists the application clients connected to a server.
 */
public class ClientListClientsCommandImpl extends AbstractToolCommand implements n {

	protected a[] appClientStats;

	public void execute() throws Exception {
		appClientStats = (a[]) getManagementEJB().invoke(
				ClientPublishMessageCommandImpl.getAppClientAdminName(getDomainName(), getServerName()),
				"listClients", new Object[] {}, new String[] {});
	}

	public boolean validate() {
		if (getServerName() == null) {
			commandLog.error("No server specified");
			return false;
		}
		return true;
	}

	/**
	 * Null until execute has run.
	 */
	public a[] returnAppClientStats() {
		return appClientStats;
	}
}
