/*
 * Removes a named thread pool. The constructor fetches the remove command from
 * ToolCommandRegistry, and one positional name argument is declared. parseArguments sets that name
 * on the command that getManagementCommand returns.
 */
package com.obnefen.eas.cmdlinedrivers.threadpool;

import com.obnefen.eas.api.l.Lb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class RemoveThreadPoolTool extends d {
	protected Lb tpRemoveCommand;

	public RemoveThreadPoolTool() {
		tpRemoveCommand = (Lb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ThreadPoolRemoveCommand");
	}

	protected b getManagementCommand() {
		return tpRemoveCommand;
	}

	protected void defineOptions() {
		addServerOption();
		addHostOption();
	}

	protected void defineArguments() {
		addArgument(new i("name"));
	}

	protected void parseArguments(String args[]) {
		// Only args[0] is read, and an empty array would throw ArrayIndexOutOfBoundsException.
		tpRemoveCommand.setName(args[0]);
	}

}
