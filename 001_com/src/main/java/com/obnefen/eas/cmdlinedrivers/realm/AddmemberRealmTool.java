/*
 * Command-line driver that fills a realm add-member command, fetched from ToolCommandRegistry by
 * its class name, with a realm from -r plus a group and a realm user from two positional
 * arguments. parseOptions and parseArguments set values on that same instance, and
 * getManagementCommand returns it.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.eb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class AddmemberRealmTool extends d 
{

	protected eb realmAddmemberCommand;
	
	public AddmemberRealmTool() 
	{
	
		this.realmAddmemberCommand = (eb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmAddmemberCommand");
				
	}

	@Override
	protected b getManagementCommand() 
	{
		return this.realmAddmemberCommand;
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
		this.addArgument(new i("realm-user"));
	}

	@Override
	protected void parseOptions(String[] args) 
	{

		String[] options = this.getOptions(args);

		//Initialize getopts
		this.getopt = new OptionParser("realm", options, this.getShortOptionString(), this.getOptions());

		int c;

		// Reads options until getopt() returns -1. Characters other than 'r' match no case and are
		// skipped.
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
				
					// The option value is passed on as returned. When -r is given more than once,
					// the last value wins.
					this.realmAddmemberCommand.setRealm(this.getopt.getOptarg());
				
					break;
				
			}
			
		} while(true);				
		
	}

	@Override
	protected void parseArguments(String[] arguments) 
	{

		// Index 0 is the group and index 1 the realm user, in the order declared in
		// defineArguments. Swapping the declarations without changing these lines would set the
		// two fields the wrong way round.
		this.realmAddmemberCommand.setGroup(arguments[0]);
		this.realmAddmemberCommand.setUser(arguments[1]);		
		
	}

}
