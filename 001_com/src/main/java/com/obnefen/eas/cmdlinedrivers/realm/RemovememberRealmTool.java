/*
 * Fills a realm remove-member command from a realm option and two positional arguments, the group
 * and then the user. The command is fetched from ToolCommandRegistry when the tool is constructed.
 * parseOptions and parseArguments write into that object, and getManagementCommand hands back the
 * same filled instance.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.mb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class RemovememberRealmTool extends d {
	protected mb realmRemovememberCommand = (mb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmRemovememberCommand");

	protected b getManagementCommand() {
		return realmRemovememberCommand;
	}

	protected void defineOptions() {
		addServerOption();
		addHostOption();
		addOption(new ConfigOption("realm", 1, 114, "<security-realm>", null));
	}

	protected void defineArguments() {
		addArgument(new i("group"));
		addArgument(new i("realm-user"));
	}

	protected void parseOptions(String[] args) {
		String[] options = getOptions(args);
		this.getopt = new OptionParser("realm", options, getShortOptionString(), getOptions());

		int c;
		while ((c = this.getopt.getopt()) != -1) {
			switch (c) {
			// Matches the code 114 registered for the realm option in defineOptions. The two
			// values must change together, or -realm is silently skipped.
			case 114:
				realmRemovememberCommand.setRealm(this.getopt.getOptarg());
				break;
			}

		}

	}

	protected void parseArguments(String[] args) {
		// The indexes follow the order of defineArguments: group first, realm-user second.
		realmRemovememberCommand.setGroup(args[0]);
		realmRemovememberCommand.setUser(args[1]);
	}

}
