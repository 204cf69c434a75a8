/*
 * Command-line driver that fetches ClientStopClientsCommand from ToolCommandRegistry and takes
 * server and host options. It sets the command's receivers from the -r option, a comma separated
 * list.
 */
package com.obnefen.eas.cmdlinedrivers.client;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.q;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.util.OptionParser;

public class StopClientsClientTool extends d {
  protected q clientStopClientCommand 
    = (q)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
        "com.obnefen.eas.api.tools.ClientStopClientsCommand");

  protected b getManagementCommand() {
    return clientStopClientCommand;
  }

 	protected void defineOptions() {
 		addServerOption();
		addHostOption();

		// Add receivers option
		addOption(new ConfigOption( 
					"receivers",
              		1,
              		'r',
              		"<message-receivers>",
					"Comma separated list" ));	
	}

 	protected void parseOptions(String[] args) {
 		String[] optionArgs=getOptions(args);
 		getopt = new OptionParser("stopclient", optionArgs, 
 			getShortOptionString(), getOptions());

		int c = 0;
		
 		// Each -r overwrites the receivers set by an earlier one, so only the last value reaches
 		// the command; other options are ignored.
 		while ((c = getopt.getopt()) != -1) {
 		 	String option = null;

 		 	switch (c) {
    		case 'r':
    			option = getopt.getOptarg();
				clientStopClientCommand.setReceivers(option);
				break;

 			default:

    		break;
       		}
 		} 
	}
}
