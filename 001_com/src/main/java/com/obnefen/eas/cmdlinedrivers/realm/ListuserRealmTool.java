/*
 * Command-line driver that looks up one user in a realm, using a realm list-user command fetched
 * from ToolCommandRegistry by its class name. It takes the realm from -r and the user from its one
 * positional argument. handleCommandOutput prints the single result from returnGroupList as a name
 * line followed by that entry's groups, each indented.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.kb;
import com.obnefen.eas.api.l.z;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class ListuserRealmTool extends d
{

	protected kb realmListuserCommand;

	
	public ListuserRealmTool()
	{

		this.realmListuserCommand = (kb) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmListuserCommand");
		
	}
	
	@Override
	protected b getManagementCommand()
	{
		return this.realmListuserCommand;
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
	}


	@Override
	protected void parseOptions(String[] args)
	{

		String[] options = this.getOptions(args);

		//Initialize getopts
		this.getopt = new OptionParser("realm", options, this.getShortOptionString(), this.getOptions());

		int c;

		// Reads options until getopt() returns -1. Characters other than 'r' match no case and are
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
				
					// The option value is passed on as returned, and the last -r given wins.
					this.realmListuserCommand.setRealm(this.getopt.getOptarg());
				
					break;
				
			}
			
		} while(true);				
		
	}


	@Override
	protected void parseArguments(String[] arguments)
	{
		// Index 0 is the "realm-user" argument declared in defineArguments.
		this.realmListuserCommand.setUser(arguments[0]);
	}


	@Override
	protected void handleCommandOutput()
	{

		/*
		 * Example:
		 * 
		 * user1:
		 *   group1
		 *   group2
		 * */

		z list = this.realmListuserCommand.returnGroupList();

		// A null result ends output before anything is printed.
		if (list == null)
		{
			return;
		}		

		this.getStdOut().println(list.getPrincipalName() + ":");

		String[] groups = list.getGroups();

		// Each group gets its own line with two leading spaces. An empty array leaves only the
		// "name:" line.
		for(int j = 0; j < groups.length; j++) 
		{
			this.getStdOut().println("  "+groups[j]);				
		}

		return;
	
	}
	
	

}
