package com.obnefen.eas.cmdlinedrivers.http;

import com.obnefen.eas.api.l.C;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.cmdlinedrivers.d;
import com.obnefen.eas.util.i;

/**
 * Driver for removing an HTTP endpoint by name, using only the shared server and host options.
 */
public class RemoveEndpointHTTPTool extends d
//========================================================================
{
    //---------------------------------------------------------------------
    //  Section: Protected Fields
    //---------------------------------------------------------------------

    /** The HTTP endpoint remove command configured by this tool. */
    protected C httpRemoveEndpointCommand;

    //---------------------------------------------------------------------
    //  Section: Constructor
    //---------------------------------------------------------------------

    /**
     * Default constructor
     */
    public RemoveEndpointHTTPTool()
    //-----------------------
    {
        // This is an unchecked cast to C, so a mismatched lookup fails at construction.
        this.httpRemoveEndpointCommand =
                (C) ToolCommandRegistry.getToolCommand(
                        "com.obnefen.eas.api.tools.HTTPRemoveEndpointCommand");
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
        return this.httpRemoveEndpointCommand;
    }

    /**
     * Override: Define the options for this tool.
     */
    protected void defineOptions()
    //---------------------------
    {
        // This class has no parseOptions override, so handling of these shared options comes from
        // the base class.
        this.addServerOption();
        this.addHostOption();

    }

    /**
     * Override: Define the arguments for this tool.
     */
    protected void defineArguments()
    //-------------------------------
    {
        this.addArgument(new i("name"));
    }

    /**
     * Override: Handle any arguments specific to this tool.
     *
     * @param args The command-line arguments to parse and use.
     */
    protected void parseArguments(String[] args)
    //------------------------------------------
    {
        // The name is the single positional argument. An empty array throws
        // ArrayIndexOutOfBoundsException.
        this.httpRemoveEndpointCommand.setName(args[0]);
    }
}
