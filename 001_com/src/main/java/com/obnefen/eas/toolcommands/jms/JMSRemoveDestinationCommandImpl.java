package com.obnefen.eas.toolcommands.jms;

import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

/**
 * Removes a JMS queue or topic from a server's JMS resource; its managed object drops it from the
 * running server and from the server's preferences.
 */
public class JMSRemoveDestinationCommandImpl extends AbstractToolCommand {

	protected String destinationName;

	public void execute() throws Exception {
		ObjectName on = new ObjectName(getDomainName() + ":j2eeType=JMSDestination,name=" + destinationName
				+ ",J2EEServer=" + getServerName() + ",JMSResource=JMS");
		getManagementEJB().invoke(on, "remove", new Object[] {}, new String[] {});
	}

	public boolean validate() {
		if (destinationName == null || destinationName.length() == 0) {
			commandLog.error("No destination name specified");
			return false;
		}
		return true;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}
}
