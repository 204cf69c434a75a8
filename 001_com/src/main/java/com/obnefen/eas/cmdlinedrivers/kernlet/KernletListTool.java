/*
 * Command-line driver that hands back a kernlet list command fetched from ToolCommandRegistry by
 * its class name. It adds only the host and server options and declares no arguments. Its option
 * and argument parsing methods are empty, so this class sets no values on the command.
 */
package com.obnefen.eas.cmdlinedrivers.kernlet;

import com.obnefen.eas.api.l.V;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;

public class KernletListTool extends d 
{

	protected V kernletListCommand;
	

	public KernletListTool() 
	{
		this.kernletListCommand = (V) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.KernletListCommand");
	}
	
	@Override
	protected b getManagementCommand() 
	{
		return this.kernletListCommand;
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
		// Nothing to define
	}

	@Override
	protected void parseArguments(String[] args) 
	{
		// Nothing to parse
	}

}
