/*
 * Command-line front end for converting a single archive. It obtains the convert management
 * command from ToolCommandRegistry, accepts one archive path and an optional overwrite switch, and
 * sets both on that command for getManagementCommand to return.
 */
package com.obnefen.eas.cmdlinedrivers.archive;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.e;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

public class ConvertArchiveTool extends d {

    protected e archiveConvertCommand;
    
    public ConvertArchiveTool() {
        super();
        archiveConvertCommand = 
            (e)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ArchiveConvertCommand");
    }
    
    protected b getManagementCommand() {
        return archiveConvertCommand;
    }
    
    protected void defineOptions() {
        addOption(new ConfigOption("overwrite", 0, 'o', null, null));
    }

    protected void defineArguments() {
        addArgument(new i("archive"));
    }

    protected void parseOptions(String[] args) {
        String[] options = getOptions(args);

        getopt = new OptionParser("deployarchive", options,
		getShortOptionString(), getOptions());

        int c;
        while((c = getopt.getopt()) != -1) {
        	switch(c) {
                case 'o':
                    // Overwrite is only ever set to true here. Without -o it keeps whatever
                    // default the convert command has.
                    archiveConvertCommand.setOverwrite(true);
                    break;
        	}
        }
    }
    
    protected void parseArguments(String[] args) {
        // Reads only args[0], the archive path declared in defineArguments.
        archiveConvertCommand.setArchive(new File(args[0]));
    }
}
