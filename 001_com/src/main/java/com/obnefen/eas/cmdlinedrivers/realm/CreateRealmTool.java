/*
 * Command-line driver that fills a realm create command, fetched from ToolCommandRegistry by its
 * class name, with a realm name and a realm class from two positional arguments. It also takes an
 * optional -r property list and an optional -k description. parseOptions and parseArguments set
 * values on that same instance, and getManagementCommand returns it.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.hb;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class CreateRealmTool extends d 
{

	protected hb realmCreateCommand;

	public CreateRealmTool() 
	{

		this.realmCreateCommand = (hb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmCreateCommand");
		
	}
	
	@Override
	protected b getManagementCommand() 
	{

		return this.realmCreateCommand;
		
	}
	

	@Override
	protected void defineOptions() 
	{
		this.addServerOption();
		
		this.addHostOption();
		
		// In this tool 'r' is the properties option, not a realm name as in the other realm tools,
		// so the switch below maps 'r' to setRealmProperties.
		this.addOption(new ConfigOption("properties", 1, 'r', "<property-list>", null));
		this.addOption(new ConfigOption("description", 1, 'k', "<description>", null));
				
	}
	
	@Override
	protected void defineArguments() 
	{
		this.addArgument(new i("realm-name"));
		this.addArgument(new i("realm-class"));
	}
	
	
	@Override
	protected void parseOptions(String[] args)
	{
		
		String[] options = this.getOptions(args);

		//Initialize getopts
		this.getopt = new OptionParser("realm", options, this.getShortOptionString(), this.getOptions());

		int c;

		// Reads options until getopt() returns -1. Only 'r' and 'k' have cases; other characters
		// are skipped.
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
				
					// The property list is handed over as one raw string and is not split here.
					this.realmCreateCommand.setRealmProperties(this.getopt.getOptarg());
				
					break;
					
				case 'k':
					
					String description = getopt.getOptarg();

					// A -k with no value is logged and skipped, so any description set by an
					// earlier -k stays in place.
					if (description == null) 
					{
						com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -description - ignoring option");
					} 
					else 
					{
						this.realmCreateCommand.setDescription(description);
					}

					
					break;
					
				
			}
			
		} while(true);				
		
	}


	@Override
	protected void parseArguments(String[] arguments) 
	{

		// Index 0 is "realm-name" and index 1 is "realm-class", in the order declared in
		// defineArguments.
		this.realmCreateCommand.setRealmName(arguments[0]);
		this.realmCreateCommand.setRealmClass(arguments[1]);
		
	}
		
}
