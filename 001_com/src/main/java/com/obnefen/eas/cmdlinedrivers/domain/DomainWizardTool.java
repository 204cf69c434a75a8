package com.obnefen.eas.cmdlinedrivers.domain;

import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.api.l.b;
import com.obnefen.eas.api.l.y;
import com.obnefen.eas.cmdlinedrivers.d;

/**
 * Driver with no options or arguments of its own. It only supplies the wizard command to the base
 * class.
 */
public class DomainWizardTool extends d
//========================================================================
{
    //---------------------------------------------------------------------
    //  Section: Protected Fields
    //---------------------------------------------------------------------

    /** The domain wizard command driven by this tool. */
    protected y domainWizardCommand;

    //---------------------------------------------------------------------
    //  Section: Constructor
    //---------------------------------------------------------------------

    /**
     * Default constructor
     */
    public DomainWizardTool()
    //-----------------------
    {
        // This is an unchecked cast to y, so a mismatched lookup fails in the constructor.
        this.domainWizardCommand =
                (y) ToolCommandRegistry.getToolCommand(
                        "com.obnefen.eas.api.tools.DomainWizardCommand");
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
        // The base class runs this command as it is, since this tool configures nothing on it.
        return this.domainWizardCommand;
    }
}
