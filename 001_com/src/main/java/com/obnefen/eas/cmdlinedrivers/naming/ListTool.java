/*
 * Command-line driver that sets one positional path on a naming list command fetched from
 * ToolCommandRegistry by its class name. It adds only the host option, not the server option, and
 * does not override parseOptions.
 */
package com.obnefen.eas.cmdlinedrivers.naming;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.cb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class ListTool extends d 
{

	protected cb namingListCommand;
	

	public ListTool() 
	{

		this.namingListCommand = (cb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.NamingListCommand");
		
	}
	
	@Override
	protected b getManagementCommand() 
	{

		return this.namingListCommand;

	}

	@Override
	protected void defineOptions() 
	{
		this.addHostOption();		
	}

	@Override
	protected void defineArguments() 
	{
		this.addArgument(new i("path"));		
	}

	@Override
	protected void parseArguments(String[] arguments) 
	{

		// Index 0 is the "path" argument declared in defineArguments.
		this.namingListCommand.setPath(arguments[0]);		
		
	}


}
