/*
 * Command-line driver that creates a cluster through ClusterCreateCommand from
 * ToolCommandRegistry. parseOptions reads the -r replication level and the -E description. When -r
 * has no value or a non-numeric one, it logs a warning and keeps the current level. The level is
 * handed to the command once parsing ends, and parseArguments then sets the system name and the
 * cluster name.
 */
package com.obnefen.eas.cmdlinedrivers.cluster;

import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.r;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

public class CreateClusterTool extends d {
    protected r clusterCreateCommand 
        = (r)com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand(
                "com.obnefen.eas.api.tools.ClusterCreateCommand");

   protected b getManagementCommand() {
        return clusterCreateCommand;
    }

   protected void defineOptions() {
        addServerOption();
        addHostOption();

        // Add replication-level option
        addOption(new ConfigOption(
                    "rep-level", 
            1, 
            'r', 
            "<rep-level>", 
            "Default is 1" ));
        
        // description
        addOption(new ConfigOption(
                    "description", 
            1, 
            'E', 
            "<description>", 
            null ));
    }



   protected void parseOptions(String[] args) {
       String[] optionArgs=getOptions(args);
       getopt = new OptionParser("createcluster", optionArgs, 
            getShortOptionString(), getOptions());

       int c = 0;
       // Default replication level, kept when -r is absent, has no value or is invalid.
       Integer lvl = new Integer("1");
       while ((c = getopt.getopt()) != -1) {
           String option = null;

           switch (c) {
           // Check rep-level option
           case 'r':
               option = getopt.getOptarg();
               if (option == null) {
                   com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -rep-level - using default 1");
               } else {
                   try {
                       // A NumberFormatException leaves lvl unchanged: -r 3 gives 3, -r two logs a
                       // warning and keeps 1, and -r 3 -r two keeps 3.
                       lvl = new Integer(option);
                   } catch (NumberFormatException nfe) {
                       com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Invalid argument for option -rep-level - using default 1");
                   }
               }
               break;

           // Check description option
           case 'E':
               option = getopt.getOptarg();
               if (option == null) {
                   com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.warn("Missing argument for option -rep-level - using default 1");
               } else {
                   clusterCreateCommand.setDescription(option);
               }
               break;


           }
       }
       // Called after the loop so the command always gets a level, even when no -r was given.
       clusterCreateCommand.setReplicationLevel(lvl);
        
    }

   protected void defineArguments() {
        addArgument(new i("system-name"));
        addArgument(new i("cluster-name"));
    }

   protected void parseArguments(String[] arguments) {
        // Positions follow the order of the addArgument calls: index 0 is the system name and
        // index 1 is the cluster name.
        clusterCreateCommand.setSystemName(arguments[0]);
        clusterCreateCommand.setClusterName(arguments[1]);
    }
}
