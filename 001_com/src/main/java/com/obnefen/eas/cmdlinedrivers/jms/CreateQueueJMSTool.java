/*
 * Builds a JMS destination command of kind "Queue" from command-line input. The constructor marks
 * the command fetched from ToolCommandRegistry as a queue. parseOptions gives OptionParser the
 * registered options plus one extra long name that maps to -E. It then sets the description, name,
 * retransmit limit, retransmit delay and error destination. parseArguments sets the JNDI name.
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

public class CreateQueueJMSTool extends d 
{
	protected JMSCreateDestinationCommand jmsCreateDestinationCommand = (JMSCreateDestinationCommand) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JMSCreateDestinationCommand");
	
	public CreateQueueJMSTool() {
		jmsCreateDestinationCommand.setKind("Queue");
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
		addOption(new ConfigOption("maxretransmit",1,'M',"<maxretransmit>","Default is unlimited"));
		addOption(new ConfigOption("retransmitdelay",1,'r',"<retransmitdelay>","Default is none"));
		addOption(new ConfigOption("errordestination",1,'E',"<errordest>",null));
	}
	
	protected void parseOptions(String [] args)
	{
		
		String [] options = getOptions(args);
		// extra long option "rrordestination" mapped to the same short option as -errordestination
		ConfigOption[] optionsPlusRRORDest = new ConfigOption[this.getOptions().length+1];
		System.arraycopy(this.getOptions(),0,optionsPlusRRORDest,0,this.getOptions().length);
		optionsPlusRRORDest[optionsPlusRRORDest.length-1] = new ConfigOption("rrordestination", 1,'E',"<errordest>",null);
		
		// The extended array goes to the parser, so both -errordestination and -rrordestination
		// arrive as 'E' in the switch below.
		getopt = new OptionParser("createqueue",options,getShortOptionString(),optionsPlusRRORDest);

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
				case 'n' :
					optarg = getopt.getOptarg();
					if (optarg != null)
						jmsCreateDestinationCommand.setDestinationName(optarg);
					else
						AbstractToolCommand.log.warn("Missing argument for option -" + "name" + " - using jndiname");
					break;
				case 'M' :
					optarg = getopt.getOptarg();
					// Both failure paths end in the same catch: a missing value makes
					// Integer.parseInt throw NumberFormatException, and a negative number throws
					// explicitly. "-M 5" sets 5, "-M -2" logs an error and sets nothing, and 0 is
					// accepted.
					try {
						int intValue=-1;
						intValue = Integer.parseInt(optarg);
						if (intValue >= 0)
							jmsCreateDestinationCommand.setMaxRetransmit(intValue);
						else
							throw new Exception("Illegal argument for option -maxretransmits");						
					}catch(Exception e)
					{
						AbstractToolCommand.log.error("Illegal argument for option -maxretransmits");							
					}
					break;
				case 'r' :
					optarg = getopt.getOptarg();
					// Same rule as -M: non-negative integers are set, anything else only logs an
					// error.
					try {
						int intValue=-1;
						intValue = Integer.parseInt(optarg);
						if (intValue >= 0)
							jmsCreateDestinationCommand.setRetransmitDelay(intValue);
						else
							throw new Exception("Illegal argument for option -retransmitdelay");
					}catch(Exception e)
					{
						AbstractToolCommand.log.error("Illegal argument for option -retransmitdelay");							
					}
					break;
				case 'E' :
					// Unlike the other options, the value is passed straight to the setter with no
					// null check or warning.
					optarg = getopt.getOptarg();
					jmsCreateDestinationCommand.setErrorDestination(optarg);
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
    	// The only positional argument, the JNDI name, sits at index 0.
    	jmsCreateDestinationCommand.setJndiName(args[0]);
    }
}
