/*
 * Command-line driver that looks up one group in a realm, using a realm list-group command fetched
 * from ToolCommandRegistry by its class name. It takes the realm from -r and the group from its
 * one positional argument. handleCommandOutput prints the single result from returnGroupList as a
 * name line followed by indented entries.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.jb;
import com.obnefen.eas.api.l.z;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class ListgroupRealmTool extends d 
{

	protected jb realmListgroupCommand;

	public ListgroupRealmTool()
	{

		this.realmListgroupCommand = (jb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmListgroupCommand");
		
	}
	
	@Override
	protected b getManagementCommand() 
	{
		return this.realmListgroupCommand;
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
				
					// The option value is passed on as returned, and a repeated -r overwrites the
					// earlier one.
					this.realmListgroupCommand.setRealm(this.getopt.getOptarg());
				
					break;
				
			}
			
		} while(true);				
		
	}
	

	@Override
	protected void parseArguments(String[] arguments) 
	{

		// Index 0 is the "group" argument declared in defineArguments.
		this.realmListgroupCommand.setGroup(arguments[0]);
		
	}

	@Override
	protected void handleCommandOutput() 
	{

		/*
		 * Example:
		 * 
		 * group1:
		 *   user1
		 *   user2
		 * */

		z list = this.realmListgroupCommand.returnGroupList();

		// A null result prints nothing at all, not even the name line.
		if (list == null)
		{
			return;
		}		

		this.getStdOut().println(list.getPrincipalName() + ":");

		String[] groups = list.getGroups();

		// Each entry returned by getGroups goes on its own line with two leading spaces. An empty
		// array leaves only the name line.
		for(int j = 0; j < groups.length; j++) 
		{
			this.getStdOut().println("  "+groups[j]);				
		}

		return;
	
	}
	
	

}
