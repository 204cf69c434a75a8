/*
 * Asks a server's JMS resource bean to create a queue or topic through "createDestination",
 * passing its name, description, JNDI name and JMS type. The retransmit fields are kept and
 * readable but are not passed on; execute only warns when any of them differs from its default.
 * getJMSResourceName also serves the connection factory command.
 */
package com.obnefen.eas.toolcommands.jms;

import com.obnefen.eas.api.l.JMSCreateDestinationCommand;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

/**
 * Creates a JMS queue or topic (kind "Queue" or "Topic") in a server's JMS resource.
 */
public class JMSCreateDestinationCommandImpl extends AbstractToolCommand implements JMSCreateDestinationCommand {

	protected String kind;
	protected String jndiName;
	protected String destinationName;
	protected String description = "";
	/** -1 means unlimited. */
	protected int maxRetransmit = -1;
	protected int retransmitDelay = 0;
	protected String errorDestination;

	public void execute() throws Exception {
		// As in the factory command, an unset or empty destinationName falls back to jndiName.
		String name = (destinationName == null || destinationName.length() == 0) ? jndiName : destinationName;
		// The defaults are -1, 0 and null, so setting maxRetransmit to 5 or any error destination
		// logs the warning, and the destination is still created.
		if (maxRetransmit != -1 || retransmitDelay != 0 || errorDestination != null) {
			commandLog.warn("The JMS resource takes no retransmit settings; maxretransmit, retransmitdelay and errordestination are not applied");
		}
		// Kind "Topic" gives the type "javax.jms.Topic".
		getManagementEJB().invoke(getJMSResourceName(getDomainName(), getServerName()), "createDestination",
				new Object[] { name, description, jndiName, "javax.jms." + kind },
				new String[] { String.class.getName(), String.class.getName(), String.class.getName(),
						String.class.getName() });
	}

	public boolean validate() {
		// Case-sensitive: only "Queue" and "Topic" pass, and null fails with "Unknown destination
		// kind: null".
		if (!"Queue".equals(kind) && !"Topic".equals(kind)) {
			commandLog.error("Unknown destination kind: " + kind);
			return false;
		}
		if (jndiName == null || jndiName.length() == 0) {
			commandLog.error("No JNDI name specified");
			return false;
		}
		return true;
	}

	/** The server's JMS resource bean. */
	static ObjectName getJMSResourceName(String domainName, String serverName) throws Exception {
		// For domain "dom" and server "srv" this gives
		// "dom:j2eeType=JMSResource,name=JMS,J2EEServer=srv".
		return new ObjectName(domainName + ":j2eeType=JMSResource,name=JMS,J2EEServer=" + serverName);
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public int getMaxRetransmit() {
		return maxRetransmit;
	}

	public void setMaxRetransmit(int maxRetransmit) {
		this.maxRetransmit = maxRetransmit;
	}

	public int getRetransmitDelay() {
		return retransmitDelay;
	}

	public void setRetransmitDelay(int retransmitDelay) {
		this.retransmitDelay = retransmitDelay;
	}

	public String getErrorDestination() {
		return errorDestination;
	}

	public void setErrorDestination(String errorDestination) {
		this.errorDestination = errorDestination;
	}
}
