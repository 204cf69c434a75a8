package com.obnefen.eas.util;

/**
 * A positional argument of a command-line tool; the name is shown in the tool's syntax, as in
 * <code>&lt;system-name&gt;</code>.
 */
public class i
{
    String name;
    
    /**
     * Class Constructor
     * 
     * @param name Name of the argument
     */
    public i(String name)
    {
        this.name = name;
    }
    
    /**
     * @return Returns the name.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * @return The name as it is shown in a syntax line.
     */
    public String toString()
    {
        return "<" + name + ">";
    }
}
