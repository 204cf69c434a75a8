/*
 * Builds a JMS destination command of kind "Topic" from command-line input. The constructor marks
 * the registry-supplied command as a topic. parseOptions handles only a description and a name,
 * and parseArguments sets the JNDI name.
 */
package com.obnefen.eas.cmdlinedrivers.jms;

import com.obnefen.eas.api.l.JMSCreateDestinationCommand;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.cmdlinedrivers.AbstractToolCommand;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class CreateTopicJMSTool extends d 
{
	protected JMSCreateDestinationCommand jmsCreateDestinationCommand = (JMSCreateDestinationCommand) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JMSCreateDestinationCommand");
	
	/**
	 * Field initialization has already fetched the command, so setKind acts on that instance.
	 */
	public CreateTopicJMSTool() {
		jmsCreateDestinationCommand.setKind("Topic");
	}
	
	protected b getManagementCommand() 
	{
		return jmsCreateDestinationCommand;
	}
	
	protected void defineOptions() 
	{
		addServerOption();
		addHostOption();
		addOption(new ConfigOption("description",1,'k',"<description>",null));
		addOption(new ConfigOption("name",1,'n',"<name>","Default is jndiname"));
	}
	
	protected void parseOptions(String [] args)
	{
		String [] options = getOptions(args);
		getopt = new OptionParser("createtopic",options,getShortOptionString(),getOptions());
		int g=0;

		int c = getopt.getopt();
		String optarg;

		while (c != -1)
		{
			switch (c)
			{
				case 'k' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jmsCreateDestinationCommand.setDescription(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "description" + " - ignoring option");
					break;
				// If the value is missing, a warning is logged and no destination name is set.
				case 'n' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jmsCreateDestinationCommand.setDestinationName(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "name" + " - using jndiname");
					break;
			}
			c = getopt.getopt();
		}
	}
	
    protected void defineArguments()
    {
    	addArgument(new i("jndi-name"));
    }
    
    protected void parseArguments(String [] args)
    {
    	// Index 0 holds the JNDI name, the single registered argument.
    	jmsCreateDestinationCommand.setJndiName(args[0]);
    }
}
