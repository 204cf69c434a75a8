/*
 * Command-line driver that fills a realm add-user command, fetched from ToolCommandRegistry by its
 * class name, with a realm from -r plus a user name and password from two positional arguments.
 * parseOptions and parseArguments set values on that same instance, and getManagementCommand
 * returns it.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.fb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class AdduserRealmTool extends d 
{

	protected fb realmAdduserCommand;
	
	public AdduserRealmTool() 
	{
		this.realmAdduserCommand = (fb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmAdduserCommand");
	}

	@Override
	protected b getManagementCommand() 
	{
		return this.realmAdduserCommand;
	}

	@Override
	protected void defineOptions() 
	{
		this.addServerOption();
		
		this.addHostOption();
		
		this.addOption(new ConfigOption("realm", 1, 'r', "<security-realm>", null));
	}

	@Override
	protected void defineArguments() 
	{
		this.addArgument(new i("realm-user"));
		this.addArgument(new i("realm-password"));		
	}

	@Override
	protected void parseOptions(String[] args) 
	{
		
		String[] options = this.getOptions(args);

		//Initialize getopts
		this.getopt = new OptionParser("realm", options, this.getShortOptionString(), this.getOptions());

		int c;

		// Reads options until getopt() returns -1. Only 'r' has a case; every other character is
		// skipped here.
		do 
		{		
			
			c = this.getopt.getopt();
			
			if (c == -1)
			{
				break;		
			}
			
			switch (c) 
			{
				case 'r':
				
					// The option value is passed on as returned. A later -r overwrites an earlier
					// one.
					this.realmAdduserCommand.setRealm(this.getopt.getOptarg());
				
					break;
				
			}
			
		} while(true);				
		
		
	}

	@Override
	protected void parseArguments(String[] arguments) 
	{

		// Index 0 is "realm-user" and index 1 is "realm-password", in the order declared in
		// defineArguments. Both must stay in step with that list.
		this.realmAdduserCommand.setRealmUser(arguments[0]);
		this.realmAdduserCommand.setRealmPassword(arguments[1]);		
				
	}

}
