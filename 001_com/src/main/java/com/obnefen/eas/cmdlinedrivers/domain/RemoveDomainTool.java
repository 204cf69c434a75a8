package com.obnefen.eas.cmdlinedrivers.domain;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.x;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

/**
 * Driver for removing a domain identified by base directory and name. The tool takes no options.
 */
public class RemoveDomainTool extends d
//========================================================================
{
    //---------------------------------------------------------------------
    //  Section: Protected Fields
    //---------------------------------------------------------------------

    /** The domain remove command configured by this tool. */
    protected x domainRemoveCommand;

    //---------------------------------------------------------------------
    //  Section: Constructor
    //---------------------------------------------------------------------

    /**
     * Default constructor
     */
    public RemoveDomainTool()
    //-----------------------
    {
        // This is an unchecked cast to x, so a mismatched lookup fails at construction.
        this.domainRemoveCommand =
                (x) ToolCommandRegistry.getToolCommand(
                        "com.obnefen.eas.api.tools.DomainRemoveCommand");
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
        return this.domainRemoveCommand;
    }

    /**
     * Override: Define the arguments for this tool.
     */
    protected void defineArguments()
    //------------------------------
    {
        // Position 0 is the base dir and position 1 is the domain name. This order must stay in
        // step with parseArguments.
        this.addArgument(new i("base-dir"));
        this.addArgument(new i("domain-name"));

    }

    /**
     * Override: Handle any arguments specific to this tool.
     *
     * @param args The command-line arguments to parse and use.
     */
    protected void parseArguments(String[] args)
    //------------------------------------------
    {
        this.domainRemoveCommand.setBaseDir(args[0]);
        // This assumes two arguments. A shorter array throws ArrayIndexOutOfBoundsException.
        this.domainRemoveCommand.setDomain(args[1]);
    }
}
