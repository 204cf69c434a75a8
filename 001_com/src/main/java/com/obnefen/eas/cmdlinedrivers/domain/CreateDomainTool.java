package com.obnefen.eas.cmdlinedrivers.domain;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.u;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.ConfigOption;
import com.obnefen.eas.util.i;
import com.obnefen.util.OptionParser;

import java.io.File;

/**
 * Command-line driver for creating a domain from three positional arguments and optional type and
 * properties settings.
 */
public class CreateDomainTool extends d
//========================================================================
{
    //---------------------------------------------------------------------
    //  Section: Protected Fields
    //---------------------------------------------------------------------

    /** The domain create command configured by this tool. */
    protected u domainCreateCommand;

    //---------------------------------------------------------------------
    //  Section: Constructor
    //---------------------------------------------------------------------

    /**
     * Default constructor
     */
    public CreateDomainTool()
    //-----------------------
    {
        // This is an unchecked cast to u, so a command of another type fails at construction.
        this.domainCreateCommand =
                (u) ToolCommandRegistry.getToolCommand(
                        "com.obnefen.eas.api.tools.DomainCreateCommand");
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
        return this.domainCreateCommand;
    }

    /**
     * Override: Define the arguments for this tool.
     */
    protected void defineArguments()
    //------------------------------
    {
        // The order here defines the positions that parseArguments reads: 0 is base dir, 1 is
        // domain name and 2 is server name. Reordering these lines without changing parseArguments
        // swaps the values.
        this.addArgument(new i("base-dir"));
        this.addArgument(new i("domain-name"));
        this.addArgument(new i("server-name"));
    }

    /**
     * Override: Define the options for this tool.
     */
    protected void defineOptions()
    //---------------------------
    {
        // The help text states singleserver as the default when -t is absent. This tool only
        // forwards an explicit value and never supplies that default itself.
        this.addOption(new ConfigOption("type", 1, 't', "<cluster|singleserver|"
                + "multipleservers>", "Default to singleserver"));
        this.addOption(new ConfigOption("properties", 1, 'r',
                                          "< file>",
                                          "Specify default values"
                                          + " for the domain"));
    }

    /**
     * Override: Handle any arguments specific to this tool.
     *
     * @param args The command-line arguments to parse and use.
     */
    protected void parseArguments(String[] args)
    //------------------------------------------
    {
        // Fewer than three arguments raises ArrayIndexOutOfBoundsException.
        this.domainCreateCommand.setBaseDir(args[0]);
        this.domainCreateCommand.setDomain(args[1]);
        this.domainCreateCommand.setServer(args[2]);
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
        getopt = new OptionParser("createdomain", args,
                          this.getShortOptionString(), this.getOptions());
        for (int opt = 0, optval = getopt.getopt();
             optval != -1; optval = getopt.getopt())
        {
            switch (optval)
            {
                case 't':
                    String type = getopt.getOptarg();
                    this.domainCreateCommand.setType(type);
                    break;
                case 'r':
                    // The path is wrapped as a File and not checked for existence here. A null
                    // optarg would make the File constructor throw NullPointerException.
                    File propertyFile = new File(getopt.getOptarg());
                    this.domainCreateCommand.setPropertyFile(propertyFile);
                    break;
            }
        }
    }
}
