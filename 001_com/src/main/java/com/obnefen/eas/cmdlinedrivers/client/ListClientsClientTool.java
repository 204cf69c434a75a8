/*
 * Command-line driver that fetches ClientListClientsCommand from ToolCommandRegistry and accepts
 * server and host options. After the command runs, it prints each connected client's stats, or a
 * notice when there are none.
 */
package com.obnefen.eas.cmdlinedrivers.client;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.n;
import com.obnefen.eas.cmdlinedrivers.d;

public class ListClientsClientTool extends d {
  protected n clientListClientsCommand 
    = (n)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
        "com.obnefen.eas.api.tools.ClientListClientsCommand");

  protected b getManagementCommand(){
    return clientListClientsCommand;
  }

  protected void defineOptions() {
    addServerOption();
    addHostOption();
  }

  protected void handleCommandOutput(){
    com.obnefen.eas.api.clientcontainer.a[] infos = 
			clientListClientsCommand.returnAppClientStats();
    // A null result and an empty result both print the same no-clients message.
    if( infos == null || infos.length == 0 )
    	getStdOut().println( "There is no connected clients" );
    else{
    	getStdOut().println( "Connected clients:" );
      for (int i = 0; i < infos.length; i++) {
		    // Each entry goes on its own line, indented two spaces, and its toString is given a
		    // formatter with the pattern dd/MM-yyyy, hh:mm:ss.
		    getStdOut().println("  "+infos[i].toString(
			new java.text.SimpleDateFormat("dd/MM-yyyy, hh:mm:ss")));
      }
    }
  }

}
