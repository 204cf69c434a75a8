/*
 * Invokes "listKernlets" on the server's management bean and writes a header line, then each
 * returned name indented, to the command log; validate requires a server name.
 */
package com.obnefen.eas.toolcommands.kernlet;

import com.obnefen.eas.api.l.V;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

/**
 * Lists the kernlets installed in a server, one name a line on the command log.
 */
public class KernletListCommandImpl extends AbstractToolCommand implements V {

	public void execute() throws Exception {
		String[] kernlets = (String[]) getManagementEJB().invoke(
				KernletInstallCommandImpl.getServerObjectName(getDomainName(), getServerName()),
				"listKernlets", new Object[0], new String[0]);
		commandLog.info("Kernlets of server " + getServerName() + ":");
		// A null result from the bean prints only the header line.
		for (int i = 0; kernlets != null && i < kernlets.length; i++) {
			commandLog.info("  " + kernlets[i]);
		}
	}

	public boolean validate() {
		if (getServerName() == null || getServerName().length() == 0) {
			commandLog.error("No server specified");
			return false;
		}
		return true;
	}
}
