/*
 * Command-line front end for deploying an archive or directory to a named system. The constructor
 * takes the deploy management command from ToolCommandRegistry, and the define methods declare the
 * connection options, the deployment switches and the two positional arguments. The parse methods
 * translate the parsed input into setter calls on that single command, which getManagementCommand
 * returns for execution.
 */
package com.obnefen.eas.cmdlinedrivers.archive;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.f;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

public class DeployArchiveTool extends d {

    /**
     * The same instance receives every option and argument, and it is also what
     * getManagementCommand returns.
     */
    protected f archiveDeployCommand;
    
    public DeployArchiveTool() {
        super();
        archiveDeployCommand = 
            (f)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ArchiveDeployCommand");
    }
    
    protected b getManagementCommand() {
        return archiveDeployCommand;
    }

    protected void defineOptions() {
        // Host and server options are added through shared helpers. This parseOptions handles none
        // of them, so they do not reach archiveDeployCommand here.
        addHostOption();
        addServerOption();
        
        addOption(new ConfigOption("appname", 1, 'a', "<application-name>", null));
        addOption(new ConfigOption("version", 1, 'v', "<application-version>", null));
        
        addOption(new ConfigOption("inplace", 2, 'i', "client|server|all",
        "Inplace deploy archive (Default: server)"));
        
        // These switches take no value. Each one present passes false to its setter, disabling
        // activation, restart, XML validation or JSP compilation.
        addOption(new ConfigOption("noactivation", 0, 'c', null, null));
        addOption(new ConfigOption("norestart", 0, 'r', null, null));
        addOption(new ConfigOption("noxmlvalidation", 0, 'x', null, null));
        addOption(new ConfigOption("nojspcompilation", 0, 'j', null, null));
        
        addOption(new ConfigOption("type", 1, 't', "<web|ejb|ear|rar|client>", null));
        addOption(new ConfigOption("descriptor", 1, 'k', "<obnefen-app-conf.xml>", null));
        addOption(new ConfigOption("bundledir", 1, 'b', "<bundle-dir>", null));
        // Upper-case 'I' avoids a clash with the lower-case 'i' of inplace. The parseOptions case
        // must match it exactly.
        addOption(new ConfigOption("iiop", 0, 'I', null, null));
    }

    protected void defineArguments() {
        addArgument(new i("system-name"));
        addArgument(new i("archive|directory"));
    }

    protected void parseOptions(String[] args) {
        String[] options = getOptions(args);

        getopt = new OptionParser("deployarchive", options,
		getShortOptionString(), getOptions());

        int c;
        String arg;
        while((c = getopt.getopt()) != -1) {
            switch(c) {
                case 'i':
                    arg = getopt.getOptarg();
                    // Matching ignores case. "all" sets both flags, and "server" or "client" sets
                    // only its own. Any other value sets server on and client off, which is the
                    // default named in the option text.
                    if("server".equalsIgnoreCase(arg)) {
                        archiveDeployCommand.setInplaceServer(true);
                    } else if("client".equalsIgnoreCase(arg)) {
                        archiveDeployCommand.setInplaceClient(true);
                    } else if("all".equalsIgnoreCase(arg)) {
                        archiveDeployCommand.setInplaceServer(true);
                        archiveDeployCommand.setInplaceClient(true);
                    } else {
                        // default is server
                        archiveDeployCommand.setInplaceServer(true);
                        archiveDeployCommand.setInplaceClient(false);
                    }
                    break;
                // A repeated switch overwrites the earlier value, because each occurrence calls
                // the setter again. The same holds for version, type, bundledir and descriptor.
                case 'a':
                    arg = getopt.getOptarg();
                    archiveDeployCommand.setAppName(arg);
                    break;
                case 'b':
                    arg = getopt.getOptarg();
                    archiveDeployCommand.setBundleDir(new File(arg));
                    break;
                case 't':
                    arg = getopt.getOptarg();
                    archiveDeployCommand.setType(arg);
                    break;
                case 'v':
                    arg = getopt.getOptarg();
                    archiveDeployCommand.setVersion(arg);
                    break;                
                case 'x':
                    archiveDeployCommand.setXmlValidation(false);
                    break;
                case 'r':
                    archiveDeployCommand.setRestart(false);
                    break;
                case 'k':
                    arg = getopt.getOptarg();
                    archiveDeployCommand.setDescriptor(arg);
                    break;
                case 'c':
                    archiveDeployCommand.setActivation(false);
                    break;
                case 'j':
                    archiveDeployCommand.setJspCompilation(false);
                    break;
                case 'I':
                    archiveDeployCommand.setIiop(true);
                    break;
        	}
        }
    }
    
    protected void parseArguments(String[] args) {
        // Needs two positional arguments, the system name first and the archive or directory path
        // second, in the order defineArguments declares them.
        archiveDeployCommand.setSystemName(args[0]);
        archiveDeployCommand.setInputArchive(new File(args[1]));
    }
}
