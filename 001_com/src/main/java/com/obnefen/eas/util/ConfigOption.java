package com.obnefen.eas.util;

import com.obnefen.util.m;

/**
 * Option description that adds a parameter description and a default value; its flag is always
 * null.
 */
public class ConfigOption extends m
{
    String      paramDescription;
    String      defaultValue;
    
    /**
     * Class Constructor
     * 
     * @param name Name of the ConfigOption
     * @param hasArg flag value
     * @param val val
     * @param paramDescription description of the parameter 
     * @param defaultValue Default value for the option
     */
    public ConfigOption(String     name,
            int         hasArg,
            int         val,
            String      paramDescription,
            String      defaultValue)
    {
        // Passes null as the flag, so a ConfigOption never has one.
        super(name, hasArg, null, val);
        
        this.paramDescription   = paramDescription;
        this.defaultValue       = defaultValue;
    }
    
    /**
     * @return Returns True if the param is required
     */
    public boolean isParamRequired()
    {
        // 1 marks a required argument
        if (getHasArg() == 1)
            return true;        
        else
            return false;
    }
    
    /**
     * @return Returns True if the param is optional
     */
    public boolean isParamOptional()
    {
        // 2 marks an optional argument
        if (getHasArg() == 2)
            return true;        
        else
            return false;
    }
    
    /**
     * @return Returns the defaultValue.
     */
    public String getDefaultValue()
    {
        // Returned as given at construction and may be null; nothing here applies it when the
        // option is absent.
        return defaultValue;
    }
    
    /**
     * @return Returns the paramDescription.
     */
    public String getParamDescription()
    {
        return paramDescription;
    }
}
