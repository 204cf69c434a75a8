package com.obnefen.eas.toolcommands.client;

import com.obnefen.eas.api.clientcontainer.d;
import com.obnefen.eas.api.l.o;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

/**
 * Sends a message to the application clients connected to a server: to all of them, or to the
 * comma separated receivers given.
 */
public class ClientPublishMessageCommandImpl extends AbstractToolCommand implements o {

	protected String subject;
	protected String body;
	protected String receivers;

	public void execute() throws Exception {
		getManagementEJB().invoke(getAppClientAdminName(getDomainName(), getServerName()), "publishMessage",
				new Object[] { new d(false, subject, body == null ? "" : body, splitReceivers(receivers)) },
				new String[] { d.class.getName() });
	}

	public boolean validate() {
		if (subject == null || subject.length() == 0) {
			commandLog.error("No subject specified");
			return false;
		}
		return true;
	}

	/**
	 * The application client administrator of the server.
	 */
	static ObjectName getAppClientAdminName(String domainName, String serverName) throws Exception {
		return new ObjectName(domainName + ":j2eeType=AppClientAdmin,name=obnefenAppClientAdmin,J2EEServer="
				+ serverName);
	}

	/** Splits the comma separated receivers; none means every client. */
	static String[] splitReceivers(String receivers) {
		if (receivers == null || receivers.trim().length() == 0) {
			return null;
		}
		String[] parts = receivers.split(",");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
	}

	public String getReceivers() {
		return receivers;
	}
}
