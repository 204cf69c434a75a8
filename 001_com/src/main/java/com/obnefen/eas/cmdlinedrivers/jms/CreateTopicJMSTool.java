package com.obnefen.eas.cmdlinedrivers.jms;

import com.obnefen.eas.api.l.JMSCreateDestinationCommand;
import com.obnefen.eas.api.l.ManagementCommand;
import com.obnefen.eas.api.l.a.ToolCommandLocator;
import com.obnefen.eas.cmdlinedrivers.CommandLineDriver;
import com.obnefen.eas.cmdlinedrivers.DriverLog;
import com.obnefen.eas.util.Option;
import com.obnefen.eas.util.Argument;
import com.obnefen.util.GetOpt;

/**
 * Command-line driver that creates a JMS topic destination, taking only a description, an optional
 * name and the JNDI name.
 */
public class CreateTopicJMSTool extends CommandLineDriver 
{
	protected JMSCreateDestinationCommand jmsCreateDestinationCommand = (JMSCreateDestinationCommand) ToolCommandLocator.getToolCommand("com.obnefen.eas.api.tools.JMSCreateDestinationCommand");
	
	/**
	 * The kind is fixed as "Topic" here; the shared destination command gets its type only from
	 * this call.
	 */
	public CreateTopicJMSTool() {
		jmsCreateDestinationCommand.setKind("Topic");
	}
	
	protected ManagementCommand getManagementCommand() 
	{
		return jmsCreateDestinationCommand;
	}
	
	protected void defineOptions() 
	{
		addServerOption();
		addHostOption();
		addOption(new Option("description",1,'k',"<description>",null));
		addOption(new Option("name",1,'n',"<name>","Default is jndiname"));
	}
	
	protected void parseOptions(String [] args)
	{
		String [] options = getOptions(args);
		getopt = new GetOpt("createtopic",options,getShortOptionString(),getOptions());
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
						DriverLog.log.warn("Missing argument for option -" + "description" + " - ignoring option");
					break;
				// Without a usable -name, the destination name stays unset and the JNDI name is
				// used, as the warning says.
				case 'n' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jmsCreateDestinationCommand.setDestinationName(optarg);
					else
						DriverLog.log.warn("Missing argument for option -" + "name" + " - using jndiname");
					break;
			}
			c = getopt.getopt();
		}
	}
	
    protected void defineArguments()
    {
    	addArgument(new Argument("jndi-name"));
    }
    
    /**
     * The JNDI name is the single required argument.
     */
    protected void parseArguments(String [] args)
    {
    	jmsCreateDestinationCommand.setJndiName(args[0]);
    }
}
