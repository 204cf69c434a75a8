/*
 * Command-line driver that fills a mail configuration create command from five positional
 * arguments and an optional -k description. The constructor fetches the command once from
 * ToolCommandRegistry by its class name. parseOptions and parseArguments set fields on that same
 * instance, which getManagementCommand returns.
 */
package com.obnefen.eas.cmdlinedrivers.mail;

import com.obnefen.eas.api.l.Y;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class CreateMailConfigurationTool extends d 
{

	protected Y mailCreateConfigurationCommand;
	
	public CreateMailConfigurationTool() 
	{

		this.mailCreateConfigurationCommand = (Y) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.MailCreateConfigurationCommand");
		
	}
	
	@Override
	protected b getManagementCommand() 
	{

		return this.mailCreateConfigurationCommand;
		
	}

	@Override
	protected void defineOptions() 
	{
		this.addHostOption();
		this.addServerOption();		
		this.addOption(new ConfigOption("description", 1, 'k', "<description>", null));		
	}

	@Override
	protected void parseOptions(String[] args) 
	{
		String[] options = this.getOptions(args);

		this.getopt = new OptionParser("createconfiguration", options, this.getShortOptionString(), this.getOptions());

		// getopt() returns one option character per call and -1 once the options run out, which
		// ends the loop below. Characters other than 'k' match no case and are skipped.
		int c = this.getopt.getopt();

		while (c != -1) 
		{

			switch (c) 
			{

				case 'k':
					
					String description = this.getopt.getOptarg();

					// A -k with no value is logged and skipped. When -k appears more than once,
					// the last non-null value is the one the command keeps.
					if (description == null) 
					{
						com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -description - ignoring option");
					} 
					else 
					{
						
						mailCreateConfigurationCommand.setDescription(description);
					}

					break;

			}
			
			c = this.getopt.getopt();
		}		
	}

	@Override
	protected void defineArguments() 
	{

		this.addArgument(new i("name"));
		this.addArgument(new i("jndi-name"));
		this.addArgument(new i("mail-from"));
		this.addArgument(new i("mail-user"));
		this.addArgument(new i("mail-host"));
		
	}

	@Override
	protected void parseArguments(String[] arguments) 
	{
		
		// Index order matches defineArguments: 0 name, 1 jndi-name, 2 mail-from, 3 mail-user, 4
		// mail-host. Reordering one list without the other would set the wrong fields.
		this.mailCreateConfigurationCommand.setName(arguments[0]);
		this.mailCreateConfigurationCommand.setJndiName(arguments[1]);
		this.mailCreateConfigurationCommand.setMailFrom(arguments[2]);
		this.mailCreateConfigurationCommand.setMailUser(arguments[3]);
		this.mailCreateConfigurationCommand.setMailHost(arguments[4]);
		
	}

}
