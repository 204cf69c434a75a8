/*
 * Command-line driver that fills the command registered as RealmRemoveprincipalCommand, fetched
 * from ToolCommandRegistry by that class name. It sets a realm from -r and passes its one
 * positional "group" argument to setUser. parseOptions and parseArguments set values on that same
 * instance, and getManagementCommand returns it.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.nb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class RemovegroupRealmTool extends d 
{

	protected nb realmRemoveuserCommand;

	
	public RemovegroupRealmTool()
	{
		this.realmRemoveuserCommand = (nb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmRemoveprincipalCommand");
	}
	
	@Override
	protected b getManagementCommand() 
	{
		return this.realmRemoveuserCommand;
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

		// Reads options until getopt() returns -1. Only 'r' has a case; other characters are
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
				
					// The option value is passed on as returned. A repeated -r overwrites the
					// earlier realm.
					this.realmRemoveuserCommand.setRealm(this.getopt.getOptarg());
				
					break;
				
			}
			
		} while(true);				
		
	}


	@Override
	protected void parseArguments(String[] arguments)
	{
		// The value at index 0, declared as "group" in defineArguments, is the one passed to
		// setUser.
		this.realmRemoveuserCommand.setUser(arguments[0]);		
	}
	
	
}
