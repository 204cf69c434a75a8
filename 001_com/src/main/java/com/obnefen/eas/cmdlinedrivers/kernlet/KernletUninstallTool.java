/*
 * Command-line driver that reads one positional argument, the kernlet name, and sets it on a
 * kernlet uninstall command fetched from ToolCommandRegistry by its class name. Apart from the
 * host and server options it defines no options, and its parseOptions does nothing.
 */
package com.obnefen.eas.cmdlinedrivers.kernlet;

import com.obnefen.eas.api.l.W;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class KernletUninstallTool extends d 
{

	protected W kernletUninstallCommand;
	
	public KernletUninstallTool() 
	{
		this.kernletUninstallCommand = (W) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.KernletUninstallCommand");
	}
	
	
	@Override
	protected b getManagementCommand() 
	{
		return this.kernletUninstallCommand;
	}

	@Override
	protected void defineOptions() 
	{
		this.addHostOption();
		this.addServerOption();
	}

	@Override
	protected void parseOptions(String[] args) 
	{
		// Nothing to parse
	}

	@Override
	protected void defineArguments() 
	{
		this.addArgument(new i("name"));
	}

	@Override
	protected void parseArguments(String[] arguments) 
	{
		// Index 0 is the single "name" argument declared in defineArguments.
		this.kernletUninstallCommand.setKernletName(arguments[0]);
	}

}
