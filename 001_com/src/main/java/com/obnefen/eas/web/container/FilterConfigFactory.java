package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.Filter;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class FilterConfigFactory
{

    //**************************************************
    // Static Methods 
    //**************************************************        

    /**
     * This factory method will return an Object of type FilterConfig for the given model filter.
     */
    public static Object createFilterConfig(ClassLoader classloader, ServletContext context, Filter filter)
            throws InstantiationException, javax.servlet.ServletException, IllegalAccessException
    {
        // Each call builds a new config, which creates and initializes a new filter instance.
        return new ModelFilterConfig(classloader, context, filter);
    }
}
