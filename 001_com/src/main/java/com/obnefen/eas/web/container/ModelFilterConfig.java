/*
 * Adapts a metamodel filter description to the servlet FilterConfig interface and creates the
 * filter it describes. The constructor copies the model's parameter elements into a Hashtable, and
 * only then instantiates the filter class and calls its init with this config. That order lets the
 * filter read its parameters during init. Later getFilter calls return that same instance.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.ModelElement;
import com.obnefen.eas.api.metamodel.Parameter;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class ModelFilterConfig implements FilterConfig
{
    //**************************************************
    // Constructors
    //**************************************************

    /**
     * Will create the object, build the cache and invoke java-servlet-filter init() method.
     * 
     * @throws IllegalAccessException The filter class or its constructor is not accessible.
     * @throws InstantiationException The instantiation and initiation of the filter failed
     * @throws ServletException See java-servlet spesification
     */
    ModelFilterConfig(ClassLoader classloader, ServletContext servletContext, com.obnefen.eas.api.metamodel.Filter modelFilter)
            throws javax.servlet.ServletException, InstantiationException, IllegalAccessException
    {
        this.modelFilter = modelFilter;
        this.servletContext = servletContext;
        this.classloader = classloader;
        this.initParameters = new Hashtable();
        setInitParametersMap();
        // This must follow setInitParametersMap. The filter field has no initializer, so it is
        // still null here, and getFilter creates and initializes the instance.
        this.filter = (javax.servlet.Filter) getFilter();
    }

    //**************************************************
    // Interface Methods
    //**************************************************

    public String getFilterName()
    {
        return modelFilter.getName();
    }

    public String getInitParameter(String key)
    {
        return (String) initParameters.get(key);
    }

    public Enumeration getInitParameterNames()
    {
        return initParameters.keys();
    }

    public ServletContext getServletContext()
    {
        return servletContext;
    }

    private void setInitParametersMap() 
    {
        ModelElement[] elements = modelFilter.getModelElements();
        for (int x= 0; x< elements.length; x++) {
            // Every model element is cast to Parameter, so any other element type throws
            // ClassCastException. Hashtable rejects a null name or value with
            // NullPointerException, and a repeated name keeps its last value.
            this.initParameters.put(((Parameter)elements[x]).getName(), ((Parameter)elements[x]).getValue());
        }
    }

    protected Filter getFilter()
            throws javax.servlet.ServletException, InstantiationException, IllegalAccessException
    {

        if (filter == null)
        {
            javax.servlet.Filter tmp;
            Class filterClass = modelFilter.getFilterClass();

            if (filterClass == null)
            {
                // A model without a filter class makes construction fail with this exception,
                // which names the filter.
                throw new InstantiationException("Failed to initialize filter: " + getFilterName());
            }
            else
            {
                // Class.newInstance needs an accessible no-argument constructor. Its
                // InstantiationException or IllegalAccessException propagates out of the
                // constructor.
                tmp = (javax.servlet.Filter) filterClass.newInstance();
                filter = tmp;
                filter.init(this);
                return filter;
            }
        }
        else
        {
            return filter;
        }
    }

    /**
     * protected members
     */
    protected com.obnefen.eas.api.metamodel.Filter modelFilter;
    protected javax.servlet.Filter filter;
    protected ServletContext servletContext;
    protected Hashtable initParameters;
    protected ClassLoader classloader;

}
