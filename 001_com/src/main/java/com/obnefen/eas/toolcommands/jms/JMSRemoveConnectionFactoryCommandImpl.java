package com.obnefen.eas.toolcommands.jms;

import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

/**
 * Removes a JMS connection factory from a server's JMS resource; its managed object drops it from
 * the running server and from the server's preferences.
 */
public class JMSRemoveConnectionFactoryCommandImpl extends AbstractToolCommand {

	protected String factoryName;

	public void execute() throws Exception {
		ObjectName on = new ObjectName(getDomainName() + ":j2eeType=JMSConnectionFactory,name=" + factoryName
				+ ",J2EEServer=" + getServerName() + ",JMSResource=JMS");
		getManagementEJB().invoke(on, "remove", new Object[] {}, new String[] {});
	}

	public boolean validate() {
		if (factoryName == null || factoryName.length() == 0) {
			commandLog.error("No connection factory name specified");
			return false;
		}
		return true;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}
}
