/*
 * Command-line driver that sets the single positional argument as the name on a mail configuration
 * remove command fetched from ToolCommandRegistry by its class name. It adds only the host and
 * server options and does not override parseOptions.
 */
package com.obnefen.eas.cmdlinedrivers.mail;

import com.obnefen.eas.api.l.Z;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class RemoveMailConfigurationTool extends d 
{

	protected Z mailRemoveConfigurationCommand;
	
	public RemoveMailConfigurationTool() 
	{

		this.mailRemoveConfigurationCommand = (Z) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.MailRemoveConfigurationCommand");
				
	}
	
	@Override
	protected b getManagementCommand() 
	{

		return this.mailRemoveConfigurationCommand;
		
	}

	@Override
	protected void defineOptions() 
	{

		this.addHostOption();
		this.addServerOption();

	}

	@Override
	protected void defineArguments() 
	{
		this.addArgument(new i("name"));		
	}

	@Override
	protected void parseArguments(String[] arguments) 
	{
		// Index 0 is the "name" argument declared in defineArguments.
		this.mailRemoveConfigurationCommand.setName(arguments[0]);			
	}

}
