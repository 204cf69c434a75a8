/*
 * Builds a JMS connection factory command of kind "Queue" from command-line input. The command is
 * fetched from ToolCommandRegistry by a field initializer, and the constructor then sets its kind.
 * parseOptions sets the description, factory name, user name, password and client ID from their
 * flags. parseArguments sets the single JNDI name.
 */
package com.obnefen.eas.cmdlinedrivers.jms;

import com.obnefen.eas.api.l.JMSCreateConnectionFactoryCommand;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.cmdlinedrivers.AbstractToolCommand;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class CreateQueueFactoryJMSTool extends d 
{
	/**
	 * The same registry key is used by the topic factory tool; the kind set in the constructor is
	 * what tells the two apart.
	 */
	protected JMSCreateConnectionFactoryCommand jmsCreateConnectionFactoryCommand = 
		(JMSCreateConnectionFactoryCommand) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JMSCreateConnectionFactoryCommand");
	
	/**
	 * Field initializers run before the constructor body, so the command already exists when
	 * setKind is called here.
	 */
	public CreateQueueFactoryJMSTool() {
		jmsCreateConnectionFactoryCommand.setKind("Queue");
	}
	
	protected b getManagementCommand() 
	{
		return jmsCreateConnectionFactoryCommand;
	}
	
	protected void defineOptions() 
	{
		addServerOption();
		addHostOption();
		addOption(new ConfigOption("description",1,'k',"<description>",null));
		addOption(new ConfigOption("name",1,'n',"<name>","Default is jndiname"));
		addOption(new ConfigOption("factoryusername",1,'U',"<factory-username>",null));
		addOption(new ConfigOption("factorypassword",1,'P',"<factory-password>",null));
		addOption(new ConfigOption("clientid",1,'c',"<clientid>",null));
	}
	
	protected void parseOptions(String [] args)
	{
		String [] options = getOptions(args);
		getopt = new OptionParser("createQfac",options,getShortOptionString(),getOptions());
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
						jmsCreateConnectionFactoryCommand.setDescription(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "description" + " - ignoring option");
					break;
				// With no value, the warning says the JNDI name is used, but setFactoryName is not
				// called here.
				case 'n' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jmsCreateConnectionFactoryCommand.setFactoryName(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "name" + " - using jndiname");
					break;
				case 'U' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jmsCreateConnectionFactoryCommand.setFactoryUserName(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "factoryusername" + " - ignoring option");					
					break;
				case 'P' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jmsCreateConnectionFactoryCommand.setFactoryPassword(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "factorypassword" + " - ignoring option");					
					break;
				case 'c' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jmsCreateConnectionFactoryCommand.setClientID(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "clientID" + " - ignoring option");					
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
    	// The JNDI name is the only positional argument, at index 0.
    	jmsCreateConnectionFactoryCommand.setJndiName(args[0]);
    }
}
