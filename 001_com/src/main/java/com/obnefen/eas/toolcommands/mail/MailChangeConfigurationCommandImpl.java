/*
 * Changes an existing mail configuration by calling one setter operation per supplied property on
 * its management bean through the management EJB. It inherits the property fields and accessors
 * from the create command, but its validation requires only the name.
 */
package com.obnefen.eas.toolcommands.mail;

import com.obnefen.eas.api.l.X;

import javax.management.ObjectName;

public class MailChangeConfigurationCommandImpl extends MailCreateConfigurationCommandImpl implements X {

	public MailChangeConfigurationCommandImpl() {
		super();
	}

	public void execute() throws Exception {
		// The bean is addressed by name under the fixed MailResources resource. A name containing
		// ObjectName special characters such as a comma or colon makes this constructor throw.
		ObjectName conf = new ObjectName(getDomainName() + ":j2eeType=MailConf,MailResource=MailResources,name="+getName()+",J2EEServer="+getServerName());

		// The inherited getDescription returns an empty string instead of null, so this setter
		// call runs even when no description was given.
		if (getDescription() != null) {
			getManagementEJB().invoke( conf, "setDescription", new Object[] { getDescription() },
				new String[] { String.class.getName() });
		}

		if (getJndiName() != null) {
			getManagementEJB().invoke( conf, "setJndiName", new Object[] { getJndiName() },
				new String[] { String.class.getName() });
		}

		if (getMailFrom() != null) {
			getManagementEJB().invoke( conf, "setMailFrom", new Object[] { getMailFrom() },
				new String[] { String.class.getName() });
		}

		if (getMailHost() != null) {
			getManagementEJB().invoke( conf, "setMailHost", new Object[] { getMailHost() },
				new String[] { String.class.getName() });
		}

		if (getMailUser() != null) {
			getManagementEJB().invoke( conf, "setMailUser", new Object[] { getMailUser() },
				new String[] { String.class.getName() });
		}

	}

	public boolean validate() {
		if (getName() == null || getName().length() == 0) {
			commandLog.error("Name not specified");
			return false;
		} else {
			return true;
		}
	}
}
