/*
 * Starts a named system container. The start command comes from ToolCommandRegistry, and a single
 * system-name argument is declared. parseArguments sets that name on the command returned by
 * getManagementCommand.
 */
package com.obnefen.eas.cmdlinedrivers.system;

import com.obnefen.eas.api.l.Hb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class StartSystemTool extends d
{

  protected Hb systemStartCommand;
  
  public StartSystemTool()
  {
    systemStartCommand = (Hb)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.SystemStartCommand");
  }
  
  protected b getManagementCommand()
  {
    return systemStartCommand;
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
    systemStartCommand.setSystemName(args[0]);
  }

}
