package com.obnefen.eas.cmdlinedrivers.domain;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.v;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

/**
 * Command-line driver for exporting one domain, with an optional target file.
 */
public class ExportDomainTool extends d
//========================================================================
{
    //---------------------------------------------------------------------
    //  Section: Protected Fields
    //---------------------------------------------------------------------

    /** The domain export command configured by this tool. */
    protected v domainExportCommand;

    //---------------------------------------------------------------------
    //  Section: Constructor
    //---------------------------------------------------------------------

    /**
     * Default constructor
     */
    public ExportDomainTool()
    //-----------------------
    {
        // This is an unchecked cast to v, so a mismatched lookup fails here.
        this.domainExportCommand =
                (v) ToolCommandRegistry.getToolCommand(
                        "com.obnefen.eas.api.tools.DomainExportCommand");
    }

    //---------------------------------------------------------------------
    //  Section: Subclass Methods To Implement
    //---------------------------------------------------------------------

    /**
     * Override to return the command-line command to use.
     * @return The base command-line command to use for this tool.
     */
    protected b getManagementCommand()
    //--------------------------------
    {
        return this.domainExportCommand;
    }

    /**
     * Override: Define the options for this tool.
     */
    protected void defineOptions()
    //---------------------------
    {
        // The long name is "file" but the short letter is 'i', and parseOptions switches on 'i'.
        // Both must change together.
        this.addOption(new ConfigOption("file", 1, 'i',
                                          "<export-file>", null));
    }

    /**
     * Override: Define the arguments for this tool.
     */
    protected void defineArguments()
    //------------------------------
    {
        this.addArgument(new i("domain-name"));
    }

    /**
     * Override: Handle setting values on the management command from
     * command-line options.
     *
     * @param args The command-line options to parse and use.
     */
    protected void parseOptions(String[] args)
    //----------------------------------------
    {
        args = getOptions(args);
        getopt = new OptionParser("exportdomain", args,
                          this.getShortOptionString(), this.getOptions());
        // Unknown option letters are ignored, and a repeated -i keeps the last value.
        for (int opt = 0, optval = getopt.getopt();
             optval != -1; optval = getopt.getopt())
        {
            switch (optval)
            {
                case 'i':
                    String file = getopt.getOptarg();
                    this.domainExportCommand.setFile(file);
                    break;
            }
        }
    }

    /**
     * Override: Handle any arguments specific to this tool.
     *
     * @param args The command-line arguments to parse and use.
     */
    protected void parseArguments(String[] args)
    //------------------------------------------
    {
        // The domain name is the only positional argument. An empty array throws
        // ArrayIndexOutOfBoundsException.
        this.domainExportCommand.setDomain(args[0]);
    }
}
