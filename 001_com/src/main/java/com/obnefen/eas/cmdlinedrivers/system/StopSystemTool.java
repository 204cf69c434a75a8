/*
 * Stops a named system container. The stop command comes from ToolCommandRegistry, and a single
 * system-name argument is declared. parseArguments sets that name on the command returned by
 * getManagementCommand.
 */
package com.obnefen.eas.cmdlinedrivers.system;

import com.obnefen.eas.api.l.Ib;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class StopSystemTool extends d
{

  protected Ib systemStopCommand;

  public StopSystemTool()
  {
    systemStopCommand = (Ib)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.SystemStopCommand");
  }

  protected b getManagementCommand()
  {
    return systemStopCommand;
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
    systemStopCommand.setSystemName(args[0]);
  }

}
