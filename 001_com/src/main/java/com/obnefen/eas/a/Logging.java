package com.obnefen.eas.a;

import org.apache.log4j.Category;

/**
 * Guards the building of debug messages: callers test a category here before they put a
 * message together.
 */
public class Logging
{
    /**
     * True when the given category logs at debug level.
     */
    public static boolean isDebugEnabled(Category log)
    {
        return log.isDebugEnabled();
    }
}
