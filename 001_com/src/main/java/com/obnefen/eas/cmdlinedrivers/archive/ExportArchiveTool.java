/*
 * Public sub-command that exports an input archive to an output archive through the export
 * management command taken from ToolCommandRegistry. Only the two file paths are passed on to that
 * command.
 */
package com.obnefen.eas.cmdlinedrivers.archive;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.g;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

public class ExportArchiveTool extends d {

    protected g archiveExportCommand;

    public ExportArchiveTool() {
        super();
        archiveExportCommand =
            (g)ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ArchiveExportCommand");
    }
    
    protected b getManagementCommand() {
        return archiveExportCommand;
    }

    protected void defineOptions() {
        addLogOption();
    }
    
    protected void defineArguments() {
        addArgument(new i("input-archive"));
        addArgument(new i("output-archive"));
    }
    
    protected void parseOptions(String[] args) {
        String[] options = getOptions(args);
        getopt = new OptionParser("exportArchive", options, getShortOptionString(), getOptions());

        int c;
        // The loop drains getopt without acting on any letter, so the log option from
        // defineOptions sets nothing on the export command in this method.
        while ((c = getopt.getopt()) != -1) {
        }
    }
    
    protected void parseArguments(String[] args) {
        // Input path comes first and output second. Both indices must exist, since no length check
        // is made here.
        archiveExportCommand.setInputFile(new File(args[0]));
        archiveExportCommand.setOutputFile(new File(args[1]));
    }
    
    public boolean isPublicCommand() {
        return true;
    }
}
