/*
 * Prepares the registry's RealmRemoveprincipalCommand to remove one user from a realm. The command
 * is looked up when the tool is built. The realm option and the single realm-user argument are
 * copied into it, and getManagementCommand returns it.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.nb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class RemoveuserRealmTool extends d {
	protected nb realmRemoveuserCommand = (nb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmRemoveprincipalCommand");

	protected b getManagementCommand() {
		return realmRemoveuserCommand;
	}

	protected void defineOptions() {
		addServerOption();
		addHostOption();
		addOption(new ConfigOption("realm", 1, 114, "<security-realm>", null));
	}

	protected void defineArguments() {
		addArgument(new i("realm-user"));
	}

	protected void parseOptions(String[] args) {
		String[] options = getOptions(args);
		this.getopt = new OptionParser("realm", options, getShortOptionString(), getOptions());

		int c;
		while ((c = this.getopt.getopt()) != -1) {
			switch (c) {
			case 114:
				// Runs only for code 114, the realm option's code, so that code must stay in step
				// with defineOptions.
				realmRemoveuserCommand.setRealm(this.getopt.getOptarg());
				break;
			}

		}

	}

	protected void parseArguments(String[] args) {
		// args[0] is the only argument declared in defineArguments, and nothing here checks the
		// array length.
		realmRemoveuserCommand.setUser(args[0]);
	}

}
