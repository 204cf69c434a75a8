/*
 * Fills a realm update-user command with a realm, a user name and a new password. The realm option
 * and the two positional arguments are written into the registry-supplied command, which
 * getManagementCommand then returns.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.ob;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class UpdateuserRealmTool extends d {
	protected ob realmUpdateuserCommand = (ob) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmUpdateuserCommand");

	protected b getManagementCommand() {
		return realmUpdateuserCommand;
	}

	protected void defineOptions() {
		addServerOption();
		addHostOption();
		addOption(new ConfigOption("realm", 1, 114, "<security-realm>", null));
	}

	protected void defineArguments() {
		addArgument(new i("realm-user"));
		addArgument(new i("realm-password"));
	}

	protected void parseOptions(String[] args) {
		String[] options = getOptions(args);
		this.getopt = new OptionParser("realm", options, getShortOptionString(), getOptions());

		int c;
		while ((c = this.getopt.getopt()) != -1) {
			switch (c) {
			case 114:
				// Code 114 must equal the one given to the realm ConfigOption above.
				realmUpdateuserCommand.setRealm(this.getopt.getOptarg());
				break;
			}

		}

	}

	/**
	 * The indexes follow defineArguments: realm-user first, realm-password second. Reordering one
	 * list without the other swaps user and password.
	 */
	protected void parseArguments(String[] args) {
		realmUpdateuserCommand.setRealmUser(args[0]);
		realmUpdateuserCommand.setRealmPassword(args[1]);
	}
}
