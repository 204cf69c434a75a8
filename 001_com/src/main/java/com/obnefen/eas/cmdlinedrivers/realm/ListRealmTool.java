/*
 * Command-line driver that lists principals for a realm chosen by -r, using a realm list command
 * fetched from ToolCommandRegistry by its class name. It declares no positional arguments.
 * handleCommandOutput reads the array from returnPrincipalList and prints each entry's name
 * followed by its groups.
 */
package com.obnefen.eas.cmdlinedrivers.realm;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.ib;
import com.obnefen.eas.api.l.z;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.util.OptionParser;

public class ListRealmTool extends d 
{

	protected ib realmListCommand;

	public ListRealmTool() 
	{

		this.realmListCommand = (ib) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.RealmListCommand");
		
	}
	
	@Override
	protected b getManagementCommand() 
	{
		return this.realmListCommand;
	}

	
	@Override
	protected void defineOptions()
	{
		this.addServerOption();
		
		this.addHostOption();
		
		this.addOption(new ConfigOption("realm", 1, 'r', "<security-realm>", null));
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
				
					// The option value is passed on as returned, and the last -r wins.
					this.realmListCommand.setRealm(this.getopt.getOptarg());
				
					break;
				
			}
			
		} while(true);				

	}	
	
	
	@Override
	protected void handleCommandOutput() 
	{
		/*
		 * Output:
		 * 
		 * user:
		 *   groupA
		 *   groupB			
		 * user2:
		 *   groupA
		 *   groupC			
		 * 
		 * */			

		z[] stringList = this.realmListCommand.returnPrincipalList();

		// A null result prints nothing. An empty array also prints nothing, because the loop runs
		// zero times.
		if (stringList == null)
		{
			return;
		}		

		for(int i = 0; i < stringList.length; i++) 
		{
			// Entries print in array order. An entry with an empty group array prints only its
			// name line.
			this.getStdOut().println(stringList[i].getPrincipalName() + ":");

			String[] groups = stringList[i].getGroups();

			for(int j = 0; j < groups.length; j++) 
			{
				this.getStdOut().println("  "+groups[j]);				
			}
		}
		
	}
	
}
