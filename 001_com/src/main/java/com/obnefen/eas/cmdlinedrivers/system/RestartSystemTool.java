/*
 * Restarts a named system container. The restart command comes from ToolCommandRegistry, and a
 * single system-name argument is declared. parseArguments sets that name on the command, which
 * getManagementCommand then returns.
 */
package com.obnefen.eas.cmdlinedrivers.system;

import com.obnefen.eas.api.l.Fb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class RestartSystemTool extends d
{

  protected Fb systemRestartCommand;
 
  public RestartSystemTool()
  {
    systemRestartCommand = (Fb)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.SystemRestartCommand");
  }
  
  protected b getManagementCommand()
  {
    return systemRestartCommand;
  }

  protected void defineOptions()
  {
    addServerOption();
    addHostOption();
  }

  protected void defineArguments()
  {
    addArgument(new i("system-name"));
  }

  protected void parseArguments(String[] args)
  {
    // Only args[0] is read, and an empty array would throw ArrayIndexOutOfBoundsException.
    systemRestartCommand.setSystemName(args[0]);
  }

}
