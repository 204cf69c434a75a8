/*
 * Lists the system containers on a server. The list command is fetched from ToolCommandRegistry,
 * only the server and host options are declared, and handleCommandOutput prints the names the
 * command returns.
 */
package com.obnefen.eas.cmdlinedrivers.system;

import com.obnefen.eas.api.l.Db;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;

public class ListSystemTool extends d
{
  protected Db systemListCommand;
  
  public ListSystemTool()
  {
    systemListCommand = (Db)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.SystemListCommand");
  }
  
  protected b getManagementCommand()
  {
    return systemListCommand;
  }

  protected void defineOptions()
  {
    addServerOption();
    addHostOption();
  }

  protected void handleCommandOutput()
  {
    String lst[] = systemListCommand.returnSystemList();
    // Null and an empty array are treated alike and print a single message.
    if(lst == null || lst.length == 0)
    {
      getStdOut().println("There are no system containers in this server");
      return;
    }
    
    // For server "s1" and list {"a","b"}, this prints the header line and then "  a" and "  b",
    // each indented by two spaces.
    getStdOut().println(new StringBuffer("System containers in the ").append(systemListCommand.getServerName()).append(" server:").toString());
    for(int i=0; i<lst.length; i++)
    {
      getStdOut().println(new StringBuffer("  ").append(lst[i]).toString());
    }
  }
}
