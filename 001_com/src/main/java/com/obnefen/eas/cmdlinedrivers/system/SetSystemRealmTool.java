/*
 * Assigns a security realm to a system container. The set-realm command comes from
 * ToolCommandRegistry, and two positional arguments are declared, a system name and a realm name.
 * parseArguments copies both onto the command that getManagementCommand returns.
 */
package com.obnefen.eas.cmdlinedrivers.system;

import com.obnefen.eas.api.l.Gb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

public class SetSystemRealmTool extends d
{

  protected Gb systemSetRealmCommand;
  
  public SetSystemRealmTool()
  {
    systemSetRealmCommand = (Gb)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.SystemSetRealmCommand");
  }
  
  protected b getManagementCommand()
  {
    return systemSetRealmCommand;
  }

  protected void defineOptions()
  {
    addServerOption();
    addHostOption();
  }

  protected void defineArguments()
  {
    addArgument(new i("system-name"));
    addArgument(new i("realm-name"));
  }

  protected void parseArguments(String[] args)
  {
    systemSetRealmCommand.setSystemName(args[0]);
    // The argument order matches defineArguments, with the system name first and then the realm
    // name. An array with fewer than two elements would throw ArrayIndexOutOfBoundsException.
    systemSetRealmCommand.setRealm(args[1]);
  }
}
