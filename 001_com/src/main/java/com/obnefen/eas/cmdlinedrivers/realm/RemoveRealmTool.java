/*
 * Command-line driver that sets one positional realm name on a realm remove command fetched from
 * ToolCommandRegistry by its class name. It adds only the host and server options and does not
 * override parseOptions.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.lb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class RemoveRealmTool extends d 
{

	protected lb realmRemoveCommand;

	public RemoveRealmTool() 
	{

		this.realmRemoveCommand = (lb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmRemoveCommand");
		
	}
	

	@Override
	protected b getManagementCommand() 
	{

		return this.realmRemoveCommand;
		
	}


	@Override
	protected void defineOptions() 
	{
		this.addServerOption();
		
		this.addHostOption();
	}
	
	@Override
	protected void defineArguments() 
	{
		this.addArgument(new i("realm-name"));
	}


	@Override
	protected void parseArguments(String[] arguments) 
	{

		// Index 0 is the "realm-name" argument declared in defineArguments.
		this.realmRemoveCommand.setRealmName(arguments[0]);
		
	}
		
}
