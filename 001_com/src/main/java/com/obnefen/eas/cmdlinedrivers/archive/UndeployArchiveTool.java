/*
 * Command-line front end for removing an application from a named system. It gets the undeploy
 * management command from ToolCommandRegistry and declares host and server options plus norestart
 * and appversion. It then sets the restart flag, the optional version, the system name and the
 * application name on that command.
 */
package com.obnefen.eas.cmdlinedrivers.archive;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.h;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class UndeployArchiveTool extends d {

    protected h archiveUndeployCommand;
    
    public UndeployArchiveTool() {
        super();
        archiveUndeployCommand =
            (h)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ArchiveUndeployCommand");
    }
    
    protected b getManagementCommand() {
        return archiveUndeployCommand;
    }

    protected void defineOptions() {
    	addHostOption();
	    addServerOption();
        addOption(new ConfigOption("norestart", 0, 'r', null, null));
        // The switch takes the application version as its value, and parseOptions passes that
        // value unchanged to setAppVersion.
        addOption(new ConfigOption("appversion", 1, 'x', "", null));
    }

    protected void defineArguments() {
        addArgument(new i("system-name"));
        addArgument(new i("app-name"));
    }

    protected void parseOptions(String[] args) {
        String[] options = getOptions(args);
        getopt = new OptionParser("undeployarchive", options,
		getShortOptionString(), getOptions());

        int c;
        String arg;
        while((c = getopt.getopt()) != -1) {
            switch(c) {
                case 'r':
                    // Restart is only ever switched off here. Without -r the command keeps its own
                    // default.
                    archiveUndeployCommand.setRestart(false);
                    break;
                case 'x':
                	arg = getopt.getOptarg();
                	archiveUndeployCommand.setAppVersion(arg);
            }
        }
    }
    
    protected void parseArguments(String[] args) {
        // args[0] is the system name and args[1] the application name, in the order
        // defineArguments declares them. At least two arguments are needed.
        archiveUndeployCommand.setSystemName(args[0]);
        archiveUndeployCommand.setAppName(args[1]);
    }
}
