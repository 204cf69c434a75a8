package com.obnefen.eas.cmdlinedrivers.domain;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.w;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

/**
 * Driver for importing a domain. Both the domain and the file are positional, and the tool takes
 * no options.
 */
public class ImportDomainTool extends d
//========================================================================
{
    //---------------------------------------------------------------------
    //  Section: Protected Fields
    //---------------------------------------------------------------------

    /** The domain import command configured by this tool. */
    protected w domainImportCommand;

    //---------------------------------------------------------------------
    //  Section: Constructor
    //---------------------------------------------------------------------

    /**
     * Default constructor
     */
    public ImportDomainTool()
    //-----------------------
    {
        // This is an unchecked cast to w, so a mismatched lookup fails at construction.
        this.domainImportCommand =
                (w) ToolCommandRegistry.getToolCommand(
                        "com.obnefen.eas.api.tools.DomainImportCommand");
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
        return this.domainImportCommand;
    }

    /**
     * Override: Define the arguments for this tool.
     */
    protected void defineArguments()
    //------------------------------
    {
        // Position 0 is the domain and position 1 is the file. parseArguments depends on this
        // order.
        this.addArgument(new i("domain-name"));
        this.addArgument(new i("file"));

    }

    /**
     * Override: Handle any arguments specific to this tool.
     *
     * @param args The command-line arguments to parse and use.
     */
    protected void parseArguments(String[] args)
    //------------------------------------------
    {
        this.domainImportCommand.setDomain(args[0]);
        // Fewer than two arguments throws ArrayIndexOutOfBoundsException.
        this.domainImportCommand.setFile(args[1]);
    }
}
