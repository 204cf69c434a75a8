package com.obnefen.eas.util;

import com.obnefen.eas.api.l.bb;

import org.apache.log4j.Category;

/**
 * Adapter that passes each bb logging call straight to the wrapped log4j Category, with no
 * filtering or formatting added.
 */
public class CategoryLogger implements bb
{
    Category log;
    
    /**
     * Class Constructor.
     * 
     * @param log Log4j Category
     */
    public CategoryLogger(Category log)
    {
        // The Category is stored as given with no null check; a null category makes every logging
        // call below fail.
        this.log = log;
    }
    
    /**
     * See {@link bb}
     */
    public void info(Object o)
    {
        log.info(o);
    }
    
    /**
     * See {@link bb}
     */
    public void info(Object message, Throwable t)
    {
        log.info(message, t);
    }

    /**
     * See {@link bb}
     */
    public void debug(Object o)
    {
        log.debug(o);
    }
    
    /**
     * See {@link bb}
     */
    public void debug(Object message, Throwable t)
    {
        log.debug(message, t);
    }
    
    /**
     * See {@link bb}
     */
    public void warn(Object o)
    {
        log.warn(o);
    }
    
    /**
     * See {@link bb}
     */
    public void warn(Object message, Throwable t)
    {
        log.warn(message, t);
    }
    
    /**
     * See {@link bb}
     */
    public void error(Object o)
    {
        log.error(o);
    }
    
    /**
     * See {@link bb}
     */
    public void error(Object message, Throwable t)
    {
        log.error(message, t);
    }
    
    /**
     * See {@link bb}
     */
    public void fatal(Object o)
    {
        log.fatal(o);
    }
    
    /**
     * See {@link bb}
     */
    public void fatal(Object message, Throwable t)
    {
        log.fatal(message, t);
    }

    /**
     * See {@link bb}
     */
    public boolean isDebugEnabled()
    {
        return(log.isDebugEnabled());
    }
}
