/*
 * Creates a new mail configuration by invoking createMailConf on the server's MailResources
 * management bean through the management EJB, passing six string properties held in this command.
 * validate checks the required properties and logs the first one that is missing, and execute
 * sends them by position. The protected fields and these accessors are reused by the change
 * command.
 */
package com.obnefen.eas.toolcommands.mail;

import com.obnefen.eas.api.l.Y;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class MailCreateConfigurationCommandImpl extends AbstractToolCommand implements Y {

	protected String name;

	protected String description;

	protected String jndiName;

	protected String mailFrom;

	protected String mailUser;

	protected String mailHost;

	public MailCreateConfigurationCommandImpl() {
	}

	public void execute() throws Exception {
		ObjectName mailResource = new ObjectName(getDomainName() + ":j2eeType=MailResource,name=MailResources,J2EEServer="+getServerName());
		// Argument order must match the createMailConf signature: name, description, JNDI name,
		// sender, user, host. All six signature entries name String.
		getManagementEJB().invoke( mailResource, "createMailConf",
			new Object[] { getName(), getDescription(), getJndiName(), getMailFrom(), getMailUser(), getMailHost() },
			new String[] {
				String.class.getName(),
				String.class.getName(),
				String.class.getName(),
				String.class.getName(),
				String.class.getName(),
				String.class.getName()
			});
	}

	public boolean validate() {
		// Checks run in a fixed order and stop at the first failure, so only one error is logged.
		// For example, if both the JNDI name and the host are missing, only the JNDI message
		// appears. Description is not required.
		if (getName() == null || getName().length() == 0) {
			commandLog.error("Name not specified");
			return false;
		} else if (getJndiName() == null || getJndiName().length() == 0) {
			commandLog.error("JNDI Name not specified");
			return false;
		} else if (getMailFrom() == null || getMailFrom().length() == 0) {
			commandLog.error("Mail from not specified");
			return false;
		} else if (getMailUser() == null || getMailUser().length() == 0) {
			commandLog.error("Mail user not specified");
			return false;
		} else if (getMailHost() == null || getMailHost().length() == 0) {
			commandLog.error("Mail host not specified");
			return false;
		} else {
			return true;
		}
	}

	/* Getters and setters for all string properties. */

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		// Null maps to an empty string, so callers never receive null for the description.
		if (description == null) {
			return "";
		}
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJndiName() {
		return jndiName;
	}

	public void setJndiName(String jndiName) {
		this.jndiName = jndiName;
	}

	public String getMailFrom() {
		return mailFrom;
	}

	public void setMailFrom(String mailFrom) {
		this.mailFrom = mailFrom;
	}

	public String getMailUser() {
		return mailUser;
	}

	public void setMailUser(String mailUser) {
		this.mailUser = mailUser;
	}

	public String getMailHost() {
		return mailHost;
	}

	public void setMailHost(String mailHost) {
		this.mailHost = mailHost;
	}
}
