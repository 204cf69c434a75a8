/*
 * Builds a request to create a system container from command-line input. The constructor fetches
 * the create command from ToolCommandRegistry. defineOptions and defineArguments declare what the
 * command line may hold, and parseOptions and parseArguments copy the parsed values into that one
 * command object through its setters. getManagementCommand returns the same object, so the parse
 * steps must finish before it is used. An option value that fails to parse is logged and skipped,
 * and the run goes on.
 */
package com.obnefen.eas.cmdlinedrivers.system;

import com.obnefen.eas.api.l.Cb;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class CreateSystemTool extends d
{

  protected Cb systemCreateCommand;
  
  public CreateSystemTool()
  {
    // The cast throws ClassCastException if the registry returns an object of another type.
    systemCreateCommand = (Cb)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.SystemCreateCommand");
  }
  
  protected b getManagementCommand()
  {
    return systemCreateCommand;
  }

  protected void defineOptions()
  {
    addServerOption();
    addHostOption();
    addOption(new ConfigOption("realm", 1, 'r', "<security-realm>",
                    "If not specified the default security realm is used"));
    addOption(new ConfigOption("inflatestrategy", 1, 'y', "<LAZY|EAGER>",
                    "If not specified default is LAZY"));
    addOption(new ConfigOption("enableautorestart", 0, 'R', null, null));
    addOption(new ConfigOption("monitoringinterval", 1, 'I', "<interval>", "Monitoring interval in seconds"));
    addOption(new ConfigOption("runlevel", 1, 'U', "<number>", "The runlevel the system container is started in"));
    addOption(new ConfigOption("kernel", 1, 'k', "<true|false>", "Configure as kernel container?"));
  }

  protected void defineArguments()
  {
    addArgument(new i("system-name"));

  }

  protected void parseOptions(String[] args)
  {
    String[] options = getOptions(args);
    // The local int named getopt declared in the loop shadows this field, so inside the loop the
    // field is reached only as this.getopt.
    getopt = new OptionParser("realm", options, getShortOptionString(), getOptions());
    while(true)
    {
      int getopt;
      // A return of -1 ends parsing, and option codes with no matching case are ignored.
      if((getopt = this.getopt.getopt()) == -1)
        break;
      switch(getopt)
      {
      case 114: // 'r'
        systemCreateCommand.setSecurityRealm(this.getopt.getOptarg());
        break;
      
      case 121: // 'y'
        // The string is passed on as given, without being checked against LAZY or EAGER.
        systemCreateCommand.setVolumeInflateStrategy(this.getopt.getOptarg());
        break;
        
      case 'k':
        String valueStr = this.getopt.getOptarg();
        // Anything other than a case-insensitive "true", including a null argument, sets false, so
        // "TRUE" gives true and "yes" gives false.
        boolean value = "true".equalsIgnoreCase(valueStr);
        systemCreateCommand.setKernelContainer(value);
        break;
      
      case 'R':
        systemCreateCommand.setAutoRestart(true);
        break;
      
      case 'I':
        systemCreateCommand.setMonitoringInterval(this.getopt.getOptarg());
        break;

      case 'U':
        String runLevelAsString = this.getopt.getOptarg();
        if (runLevelAsString == null)
        {
          com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -runlevel - ignoring option");
          // Here continue has the same effect as break, because nothing follows the switch inside
          // the loop.
          continue;
        }

        try
        {
          // "3" sets run level 3, while "abc" or an empty string throws and leaves the run level
          // untouched.
          int runLevel = Integer.parseInt(runLevelAsString);
          systemCreateCommand.setContainerRunLevel(runLevel);
        }
        catch (NumberFormatException e)
        {
          com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Argument for option -runlevel is not a number - ignoring option");
          continue;
        }

        break;

      }
    }

  }
  protected void parseArguments(String[] args)
  {
    // Only the first positional argument is read, and an empty array would throw
    // ArrayIndexOutOfBoundsException.
    systemCreateCommand.setSystemName(args[0]);
  }

}
