/*
 * Command-line front end for the archive bundle operation. The constructor fetches the bundle
 * management command from ToolCommandRegistry, and defineOptions and defineArguments declare the
 * switches and the two archive paths. parseOptions and parseArguments turn what the user typed
 * into setter calls on that one command object, which getManagementCommand then hands back.
 * isPublicCommand returns false, so ToolGroup's synopsis leaves this sub-command out.
 */
package com.obnefen.eas.cmdlinedrivers.archive;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.a_2;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

/**
 * Sub-command that bundles an input archive into an output archive.
 */
public class BundleArchiveTool extends d {

    /**
     * Both parse methods and getManagementCommand share this one object. ToolGroup creates a fresh
     * tool for each lookup, so settings never carry over from an earlier lookup.
     */
    protected a_2 archiveBundleCommand;
    
    public BundleArchiveTool() {
        super();
        archiveBundleCommand = 
            (a_2)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ArchiveBundleCommand");
    }

    protected b getManagementCommand() {
        return archiveBundleCommand;
    }
    
    protected void defineOptions() {
        // The value may name two paths separated by a comma. parseOptions splits it into a source
        // file and the destination it is bundled under.
        addOption(new ConfigOption("add", 1, 'a', "<src-path>[,<dest-path>]", null));
        addOption(new ConfigOption("type", 1, 't', "<web|ejb|ear|rar|client>", null));
        addOption(new ConfigOption("bundledir", 1, 'b', "<bundle-dir>", null));
        addOption(
            new ConfigOption("noxmlvalidation", 0, 'x', null, null)
        );
        addOption(new ConfigOption("inplace", 2, 'i', "client|server|all",
		"Inplace deploy archive (Default: server)"));
        addOption(new ConfigOption("nojspcompilation", 0,'j', null, null));
        addOption(new ConfigOption("descriptor", 1, 'k', "<obnefen-app-conf.xml>", null));
        addOption(new ConfigOption("iiop", 0, 'g', null, null));        
        
        // The log option is added last, after every bundle-specific switch.
        addOption(new ConfigOption("dumpxmldescriptors", 0, 'u', null, null));
        addLogOption();
    }
    
    protected void defineArguments() {
        addArgument(new i("input-archive"));
        addArgument(new i("output-archive"));
    }
    
    protected void parseOptions(String[] args) {
        String[] options = getOptions(args);

        getopt = new OptionParser("startserver",
                                     options,
                                     getShortOptionString(),
                                     getOptions());

        int c;
        String arg;
        while((c = getopt.getopt()) != -1) {
            switch(c) {
                case 'a' :
                    arg = getopt.getOptarg();
                    File srcFile, destFile;
                    // The split happens only at the first comma. "x.jar,lib/x.jar" gives source
                    // x.jar and destination lib/x.jar, while "x.jar" alone uses the same File for
                    // both. Anything after the first comma, later commas included, becomes the
                    // destination.
                    int pos = arg.indexOf(",");
                    if (pos >= 0) {
                        srcFile = new File(arg.substring(0, pos));
                        destFile = new File(arg.substring(pos+1, arg.length()));
                    }
                    else {
                        srcFile = destFile = new File(arg);
                    }
                    // A missing source is only logged. Parsing continues and the pair is still
                    // passed to addBundleFile.
                    if (!srcFile.exists()) {
                        com.obnefen.eas.cmdlinedrivers.AbstractToolCommand.log.error("Cannot find file to add: " + 
                                          "\"" + srcFile + "\"");
                    }
                    // Each -a occurrence adds one more pair, so the switch can be repeated to
                    // bundle several files.
                    archiveBundleCommand.addBundleFile(srcFile, destFile);
                    break; 
                case 'b' :
                    arg = getopt.getOptarg();
                    archiveBundleCommand.setBundleDir(new File(arg));
                    break;
                case 'g' :
                    archiveBundleCommand.setIiop(true);
                    break;    
                case 'i' :
                    arg = getopt.getOptarg();
                    // Matching ignores case. "server" and "client" each set one flag and leave the
                    // other untouched. Only the last branch, reached by any other value,
                    // explicitly clears the client flag, giving the server-only default named in
                    // the option text.
                    if("server".equalsIgnoreCase(arg))
                        archiveBundleCommand.setInplaceServer(true);
                    else if("client".equalsIgnoreCase(arg))
                        archiveBundleCommand.setInplaceClient(true);
                    else if("all".equalsIgnoreCase(arg)) {
                        archiveBundleCommand.setInplaceServer(true);
                        archiveBundleCommand.setInplaceClient(true);
                    }
                    else{
                        archiveBundleCommand.setInplaceServer(true);
                        archiveBundleCommand.setInplaceClient(false);
                    }
                    break;
                case 'j' :
                    // The "no" switches take no value. When present, each passes false, turning
                    // off JSP compilation here and XML validation under 'x'.
                    archiveBundleCommand.setJspCompilation(false);
                    break;
                case 'k' :
                    arg = getopt.getOptarg();
                    archiveBundleCommand.setDescriptorFile(arg);
                    break;
                case 't' :
                    arg = getopt.getOptarg();
                    archiveBundleCommand.setType(arg);
                    break;
                case 'u':
                    archiveBundleCommand.setDumpXmlDescriptors(true);
                    break;

                case 'x' :
                    archiveBundleCommand.setXmlValidation(false);
                    break;
            }
        }
    }
    
    protected void parseArguments(String[] args) {
        // Assumes at least two positional arguments, input archive first and output archive
        // second, in the order defineArguments declares them.
        archiveBundleCommand.setInputFile(new File(args[0]));
        archiveBundleCommand.setOutputFile(new File(args[1]));
    }
    
    public boolean isPublicCommand() {
        return false;
    }
}
