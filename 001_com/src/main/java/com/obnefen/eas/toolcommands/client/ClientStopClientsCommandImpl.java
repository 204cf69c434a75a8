package com.obnefen.eas.toolcommands.client;

import com.obnefen.eas.api.clientcontainer.d;
import com.obnefen.eas.api.l.q;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

/**
 * Stops the application clients connected to a server, or the comma separated receivers given,
 * by sending them the STOP_CLIENT system message.
 */
public class ClientStopClientsCommandImpl extends AbstractToolCommand implements q {

	protected String receivers;

	public void execute() throws Exception {
		getManagementEJB().invoke(
				ClientPublishMessageCommandImpl.getAppClientAdminName(getDomainName(), getServerName()),
				"publishMessage",
				new Object[] { new d(true, "STOP_CLIENT", "", ClientPublishMessageCommandImpl.splitReceivers(receivers)) },
				new String[] { d.class.getName() });
	}

	public boolean validate() {
		if (getServerName() == null) {
			commandLog.error("No server specified");
			return false;
		}
		return true;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getReceivers() {
		return receivers;
	}
}
