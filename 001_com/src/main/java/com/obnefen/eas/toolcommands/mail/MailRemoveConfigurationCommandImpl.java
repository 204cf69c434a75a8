/*
 * Removes a mail configuration by invoking the no-argument remove operation on its MailConf
 * management bean; only the name is required.
 */
package com.obnefen.eas.toolcommands.mail;

import com.obnefen.eas.api.l.Z;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class MailRemoveConfigurationCommandImpl extends AbstractToolCommand implements Z {

	protected String name;

	public MailRemoveConfigurationCommandImpl() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void execute() throws Exception {
		// Keys appear in a different order than in the change command, but ObjectName compares
		// names in canonical key order, so both address the same bean.
		ObjectName mailConf = new ObjectName(getDomainName() + ":j2eeType=MailConf,"+"name="+getName()+","+"J2EEServer="+getServerName()+","+"MailResource=MailResources");
		getManagementEJB().invoke(mailConf, "remove", new Object[] { }, new String[] { });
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
