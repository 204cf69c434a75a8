/*
 * Invokes "uninstallKernlet" with the kernlet's name on the server's management bean, named by the
 * install command's helper, and logs the removal once the call returns.
 */
package com.obnefen.eas.toolcommands.kernlet;

import com.obnefen.eas.api.l.W;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

/**
 * Removes a kernlet from a server's kernlet tree.
 */
public class KernletUninstallCommandImpl extends AbstractToolCommand implements W {

	protected String kernletName;

	public void execute() throws Exception {
		getManagementEJB().invoke(
				KernletInstallCommandImpl.getServerObjectName(getDomainName(), getServerName()),
				"uninstallKernlet", new Object[] { kernletName }, new String[] { String.class.getName() });
		// Logged only after invoke returns without throwing.
		commandLog.info("Uninstalled kernlet \"" + kernletName + "\"");
	}

	public boolean validate() {
		// Only the kernlet name is checked here; null and "" both fail.
		if (kernletName == null || kernletName.length() == 0) {
			commandLog.error("No kernlet name specified");
			return false;
		}
		return true;
	}

	public String getKernletName() {
		return kernletName;
	}

	public void setKernletName(String kernletName) {
		this.kernletName = kernletName;
	}
}
