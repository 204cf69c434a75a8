package com.obnefen.eas.util;

import com.obnefen.util.m;

/**
 * Command-line option that adds synopsis, short and long help text to the option data held by m.
 */
public class CommandOption extends m
{
    String synopsis;
    String shortHelp;
    String longHelp;
    
    /**
     * Class Constructor
     * @param name Name of the command option
     * @param hasArg Value to determine whether the option has arguments
     * @param flag Flag
     * @param val Val
     * @param synopsis Synopsis of the option
     * @param shortHelp Short text describing the option
     * @param longHelp Long text describing the option
     */
    public CommandOption(String name, int hasArg, StringBuffer flag, int val, String synopsis, String shortHelp, String longHelp)
    {
        // name, hasArg, flag and val go to m unchanged; the three help texts are only stored here
        // for display.
        super(name, hasArg, flag, val);
        
        this.synopsis = synopsis;
        this.shortHelp = shortHelp;
        this.longHelp = longHelp;
    }
    
    /**
     * @return Returns the synopsis.
     */
    public String getSynopsis()
    {
        return synopsis;
    }
    
    /**
     * @return Returns the shortHelp.
     */
    public String getShortHelp()
    {
        return shortHelp;
    }
    
    /**
     * @return Returns the longHelp.
     */
    public String getLongHelp()
    {
        return longHelp;
    }
}
