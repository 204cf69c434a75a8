/*
 * Command-line front end for deploying an archive or directory to a cluster. The constructor
 * obtains the cluster-deploy management command from ToolCommandRegistry. The define methods
 * declare host and server options, the deployment switches and two positional arguments. The parse
 * methods copy the user's choices onto that command through its setters before
 * getManagementCommand returns it.
 */
package com.obnefen.eas.cmdlinedrivers.archive;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

public class ClusterDeployArchiveTool extends d {

    /**
     * One command object is shared by parseOptions, parseArguments and getManagementCommand, so
     * options and arguments configure the same instance that is finally executed.
     */
    protected com.obnefen.eas.api.l.d archiveClusterDeployCommand;
    
    public ClusterDeployArchiveTool() {
        super();
        archiveClusterDeployCommand = 
            (com.obnefen.eas.api.l.d)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ArchiveClusterDeployCommand");
    }
    
    protected b getManagementCommand() {
        return archiveClusterDeployCommand;
    }

    protected void defineOptions() {
        // Host and server come from shared helpers. parseOptions below has no case for them, so
        // they are not copied onto the cluster-deploy command here.
        addHostOption();
        addServerOption();
        
        addOption(new ConfigOption("appname", 1, 'a', "<application-name>", null));
        addOption(new ConfigOption("version", 1, 'v', "<application-version>", null));
        
        addOption(new ConfigOption("inplace", 2, 'i', "[client|server|all]",
        "Inplace deploy archive (Default: server)"));
        
        // These four switches take no value. When present, each passes false to its setter,
        // turning off activation, restart, XML validation or JSP compilation.
        addOption(new ConfigOption("noactivation", 0, 'c', null, null));
        addOption(new ConfigOption("norestart", 0, 'r', null, null));
        addOption(new ConfigOption("noxmlvalidation", 0, 'x', null, null));
        addOption(new ConfigOption("nojspcompilation", 0, 'j', null, null));
        
        addOption(new ConfigOption("type", 1, 't', "<web|ejb|ear|rar|client>", null));
        addOption(new ConfigOption("descriptor", 1, 'k', "<obnefen-app-conf.xml>", null));
        addOption(new ConfigOption("bundledir", 1, 'b', "<bundle-dir>", null));
        // Upper-case 'I' is used because lower-case 'i' already belongs to inplace. The case label
        // in parseOptions must use the same letter.
        addOption(new ConfigOption("iiop", 0, 'I', null, null));
    }

    protected void defineArguments() {
        addArgument(new i("cluster-name"));
        addArgument(new i("archive|directory"));
    }

    protected void parseOptions(String[] args) {
        String[] options = getOptions(args);

        // The case labels below reuse the letters given to ConfigOption in defineOptions. A letter
        // changed in one place must be changed in the other.
        getopt = new OptionParser("clusterdeployarchive", options,
		getShortOptionString(), getOptions());

        int c;
        String arg;
        // The loop ends when getopt returns -1. A letter with no case label passes through the
        // switch without effect.
        while((c = getopt.getopt()) != -1) {
            switch(c) {
                case 'i':
                    arg = getopt.getOptarg();
                    // Case is ignored. "server" or "client" sets one flag and leaves the other as
                    // it was, while "all" sets both. Any other value forces server on and client
                    // off.
                    if("server".equalsIgnoreCase(arg)) {
                        archiveClusterDeployCommand.setInplaceServer(true);
                    } else if("client".equalsIgnoreCase(arg)) {
                        archiveClusterDeployCommand.setInplaceClient(true);
                    } else if("all".equalsIgnoreCase(arg)) {
                        archiveClusterDeployCommand.setInplaceServer(true);
                        archiveClusterDeployCommand.setInplaceClient(true);
                    } else {
                        // default is server
                        archiveClusterDeployCommand.setInplaceServer(true);
                        archiveClusterDeployCommand.setInplaceClient(false);
                    }
                    break;
                case 'a':
                    arg = getopt.getOptarg();
                    archiveClusterDeployCommand.setAppName(arg);
                    break;
                case 'b':
                    arg = getopt.getOptarg();
                    archiveClusterDeployCommand.setBundleDir(new File(arg));
                    break;
                case 't':
                    arg = getopt.getOptarg();
                    archiveClusterDeployCommand.setType(arg);
                    break;
                case 'v':
                    arg = getopt.getOptarg();
                    archiveClusterDeployCommand.setVersion(arg);
                    break;                
                case 'x':
                    archiveClusterDeployCommand.setXmlValidation(false);
                    break;
                case 'r':
                    archiveClusterDeployCommand.setRestart(false);
                    break;
                case 'k':
                    arg = getopt.getOptarg();
                    archiveClusterDeployCommand.setDescriptor(arg);
                    break;
                case 'c':
                    archiveClusterDeployCommand.setActivation(false);
                    break;
                case 'j':
                    archiveClusterDeployCommand.setJspCompilation(false);
                    break;
                case 'I':
                    archiveClusterDeployCommand.setIiop(true);
                    break;
            }
        }
    }
    
    protected void parseArguments(String[] args) {
        // Requires two positional arguments in the declared order: the cluster name, then the
        // archive file or directory path.
        archiveClusterDeployCommand.setClusterName(args[0]);
        archiveClusterDeployCommand.setInputArchive(new File(args[1]));
    }
}
