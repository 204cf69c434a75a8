/*
 * Asks a server's JMS resource bean, named by the destination command's helper, to create a
 * connection factory through "createConnectionFactory" with seven string arguments. The factory's
 * name falls back to its JNDI name. The kind selects the JMS interface name passed as the
 * factory's type.
 */
package com.obnefen.eas.toolcommands.jms;

import com.obnefen.eas.api.l.JMSCreateConnectionFactoryCommand;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

/**
 * Creates a JMS queue or topic connection factory (kind "Queue" or "Topic") in a server's JMS
 * resource.
 */
public class JMSCreateConnectionFactoryCommandImpl extends AbstractToolCommand implements JMSCreateConnectionFactoryCommand {

	protected String kind;
	protected String jndiName;
	protected String factoryName;
	/**
	 * Starts empty, and setDescription maps null to empty.
	 */
	protected String description = "";
	protected String clientID;
	protected String factoryUserName;
	protected String factoryPassword;

	public void execute() throws Exception {
		// An unset or empty factoryName uses jndiName, so jndiName "jms/QCF" with no name set
		// creates a factory named "jms/QCF".
		String name = (factoryName == null || factoryName.length() == 0) ? jndiName : factoryName;
		// Kind "Queue" gives the type "javax.jms.QueueConnectionFactory"; user name, password and
		// client ID are passed as null when unset.
		getManagementEJB().invoke(
				JMSCreateDestinationCommandImpl.getJMSResourceName(getDomainName(), getServerName()),
				"createConnectionFactory",
				new Object[] { name, description, jndiName, "javax.jms." + kind + "ConnectionFactory",
						factoryUserName, factoryPassword, clientID },
				new String[] { String.class.getName(), String.class.getName(), String.class.getName(),
						String.class.getName(), String.class.getName(), String.class.getName(),
						String.class.getName() });
	}

	public boolean validate() {
		// The match is case-sensitive, so "queue" is rejected; a null kind also fails and is
		// logged as "null".
		if (!"Queue".equals(kind) && !"Topic".equals(kind)) {
			commandLog.error("Unknown connection factory kind: " + kind);
			return false;
		}
		if (jndiName == null || jndiName.length() == 0) {
			commandLog.error("No JNDI name specified");
			return false;
		}
		return true;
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

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public String getClientID() {
		return clientID;
	}

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getFactoryUserName() {
		return factoryUserName;
	}

	public void setFactoryUserName(String factoryUserName) {
		this.factoryUserName = factoryUserName;
	}

	public String getFactoryPassword() {
		return factoryPassword;
	}

	public void setFactoryPassword(String factoryPassword) {
		this.factoryPassword = factoryPassword;
	}
}
