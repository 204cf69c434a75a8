/*
 * Launches the graphical management client in-process. It shows a splash image, sets a client
 * system property, then configures and delegates to a client run command whose only client
 * argument is the update interval. No management EJB is needed, since requiresManagementEJB
 * returns false.
 */
package com.obnefen.eas.toolcommands.management;

import com.obnefen.eas.api.l.ab;
import com.obnefen.eas.toolcommands.AbstractToolCommand;
import com.obnefen.eas.toolcommands.client.ClientRunCommandImpl;
import com.obnefen.eas.util.SplashScreen;

public class ManagementClientCommandImpl extends AbstractToolCommand implements ab {

	protected String updateInterval;

	public static final String DEFAULT_UPDATE_INTERVAL = "2";

	public ManagementClientCommandImpl() {
		super();
	}

	public void execute() throws Exception {
		SplashScreen.show("/images/splash_management_tool.jpg");
		System.setProperty("com.obnefen.client.kernelmode", "true");

		ClientRunCommandImpl runCommand = new ClientRunCommandImpl();
		runCommand.setManagementCommandLog(getManagementCommandLog());
		// The bundle path is built from the obnefen.install.dir system property; if that is unset
		// the path starts with "null".
		runCommand.setClientBundle(System.getProperty("obnefen.install.dir") + "/lib/jsr77client.tda");
		// An unset interval falls back to DEFAULT_UPDATE_INTERVAL. A set interval has passed the
		// integer check only if validate was called first.
		if (getUpdateInterval() != null) {
			runCommand.setClientArgs(new String[] { getUpdateInterval() });
		} else {
			runCommand.setClientArgs(new String[] { DEFAULT_UPDATE_INTERVAL });
		}

		if (runCommand.validate()) {
			runCommand.execute();
		} else {
			commandLog.error("Unable to execute client");
		}
	}

	public boolean validate() {
		if (getUpdateInterval() != null) {
			try {
				// Only parsability is checked: "5" and "-1" pass, while "2s" fails. A null
				// interval is accepted here and later replaced by the default.
				Integer.parseInt(getUpdateInterval());
			} catch (NumberFormatException e) {
				commandLog.error("Update interval must be a number");
				return false;
			}
		}
		return true;
	}

	public String getUpdateInterval() {
		return updateInterval;
	}

	public void setUpdateInterval(String updateInterval) {
		this.updateInterval = updateInterval;
	}

	public boolean requiresManagementEJB() {
		return false;
	}
}
