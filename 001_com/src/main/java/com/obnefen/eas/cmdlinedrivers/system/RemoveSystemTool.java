/*
 * Removes a named system container. The constructor fetches the remove command from
 * ToolCommandRegistry, and one positional system-name argument is declared. parseArguments passes
 * that name to the command, which getManagementCommand returns.
 */
package com.obnefen.eas.cmdlinedrivers.system;

import com.obnefen.eas.api.l.Eb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class RemoveSystemTool extends d
{

  protected Eb systemRemoveCommand;
  
  public RemoveSystemTool()
  {
    systemRemoveCommand = (Eb)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.SystemRemoveCommand");
  }
  
  protected b getManagementCommand()
  {
    return systemRemoveCommand;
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
    systemRemoveCommand.setSystemName(args[0]);
  }

}
