/*
 * Command-line driver that fills a realm add-group command, fetched from ToolCommandRegistry by
 * its class name, with a realm from -r and a group from its one positional argument. parseOptions
 * and parseArguments set values on that same instance, and getManagementCommand returns it.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.db;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class AddgroupRealmTool extends d 
{

	protected db realmAddgroupCommand;

	public AddgroupRealmTool() 
	{
	
		this.realmAddgroupCommand = (db) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmAddgroupCommand");
		
	}
	
	@Override
	protected b getManagementCommand() 
	{

		return this.realmAddgroupCommand;
		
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
		this.addArgument(new i("group"));
	}

	
	@Override
	protected void parseOptions(String[] args)
	{
		String[] options = this.getOptions(args);

		//Initialize getopts
		this.getopt = new OptionParser("realm", options, this.getShortOptionString(), this.getOptions());

		int c;

		// Loops until getopt() returns -1. Characters other than 'r' match no case and are skipped
		// here.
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
				
					// The value is passed on as getOptarg returns it. A repeated -r replaces the
					// earlier realm.
					this.realmAddgroupCommand.setRealm(this.getopt.getOptarg());
				
					break;
				
			}
			
		} while(true);		
	}
	
	
	@Override
	protected void parseArguments(String[] arguments) 
	{
		
		// Index 0 is the "group" argument declared in defineArguments.
		this.realmAddgroupCommand.setGroup(arguments[0]);
		
	}


}
