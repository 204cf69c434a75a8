/*
 * Command-line driver that sets an update interval, given with -u, on a management client command
 * fetched from ToolCommandRegistry by its class name. Besides -u it adds the host and log options,
 * and it declares no positional arguments. The interval is checked as an integer but passed to the
 * command as the original string, or as "2" when the check fails.
 */
package com.obnefen.eas.cmdlinedrivers.management;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.ab;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.util.OptionParser;

public class ClientManagementTool extends d 
{

	protected ab managementClientCommand;

	public ClientManagementTool() 
	{
		this.managementClientCommand = (ab) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ManagementClientCommand");
	}
	

	@Override
	protected b getManagementCommand() 
	{
		return this.managementClientCommand;
	}

	@Override
	protected void defineOptions() 
	{
		
		// The "Default is 2" help text matches the "2" that parseOptions falls back to for bad
		// values.
		this.addOption(new ConfigOption("update-interval", 1, 'u', "<seconds>", "Default is 2"));		

		this.addHostOption();

		this.addLogOption();

	}

	@Override
	protected void parseOptions(String[] args)
	{
		String[] options = this.getOptions(args);

		this.getopt = new OptionParser("clientmanagement", options, this.getShortOptionString(), this.getOptions());

		int c = this.getopt.getopt();

		while (c != -1) 
		{

			switch (c) 
			{
				case 'u':
				{
				
					String interval = this.getopt.getOptarg();
					
					if (interval == null) 
					{
						com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -update-interval - ignoring option");
					} 
					else 
					{
						// The parsed int is used only for the check; the command receives the
						// string.
						int param = 2;
						
						try 
						{
							param = Integer.parseInt(interval);
							
							// A value of zero or below, such as "0" or "-5", becomes "2". A
							// non-number such as "abc" makes parseInt throw and also becomes "2".
							// "30" passes through unchanged.
							if (param < 1) 
							{
								com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("update-interval must be > 0 seconds. Using the default value.");
								interval = "2";								
							}
							
						}
						catch(Exception e) 
						{
							com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Failed to convert update-interval argument to integer");
							interval = "2";
						}
						
						// Reached only when -u has a value. Without -u, this class never sets the
						// interval.
						this.managementClientCommand.setUpdateInterval(interval);
						
					}
				}
					
					break;

			}

			c = this.getopt.getopt();
		}
		
	}

}
