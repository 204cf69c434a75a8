/*
 * Command-line driver for publishing a message: it fetches ClientPublishMessageCommand from
 * ToolCommandRegistry and copies user input into it. parseOptions reads the -b body and the -r
 * receivers, a comma separated list, and parseArguments reads the single subject argument. Both
 * write straight into the command object that getManagementCommand returns.
 */
package com.obnefen.eas.cmdlinedrivers.client;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.o;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class PublishMessageClientTool extends d {
	protected o clientPublishMessageCommand 
		= (o)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
					"com.obnefen.eas.api.tools.ClientPublishMessageCommand");

 	protected b getManagementCommand() {
		return clientPublishMessageCommand;
	}

 	protected void defineOptions() {
		addServerOption();
		addHostOption();

		// Add body option
		addOption(new ConfigOption(
					"body",
              		1,
              		'b',
              		"<message-body>",
              		null));	
		// Add receivers option
		addOption(new ConfigOption( 
					"receivers",
              		1,
              		'r',
              		"<message-receivers>",
					"Comma separated list" ));	
	}

 	protected void parseOptions(String[] args) {
 		// Only the option part of args, as split off by getOptions, reaches the parser. The short
 		// option string and the option table come from the options added in defineOptions.
 		String[] optionArgs=getOptions(args);
 		getopt = new OptionParser("publishmessage", optionArgs, 
 			getShortOptionString(), getOptions());

		int c = 0;

 		while ((c= getopt.getopt()) != -1) {
 		 	String option = null;

 		 	switch (c) {
    		// Check body option
    		case 'b':
    			option = getopt.getOptarg();
				clientPublishMessageCommand.setBody(option);
				break;
    			

    		// Check receivers option
        	case 'r':
        		option = getopt.getOptarg(); 
       			clientPublishMessageCommand.setReceivers(option );
        		break;

 			// Any other option character is ignored.
 			default:

    		break;
       		}
 		} 
	}

    /**
    * Prepare arguments
    */
    protected void defineArguments() {
    	// Add subject argument
	    addArgument(new i("subject"));
    }

 	protected void parseArguments(String[] arguments) {
 		// Expects the subject at index 0, the only argument declared in defineArguments.
 		clientPublishMessageCommand.setSubject(arguments[0]);
	}

}
