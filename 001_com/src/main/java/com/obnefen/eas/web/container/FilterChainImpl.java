/*
 * Runs a request through a list of filter configurations and then a servlet, one step per doFilter
 * call. Each call takes the next ModelFilterConfig from a stored iterator and gives this chain to
 * its filter, and that filter calls doFilter again to go on. When the list is used up, the servlet
 * is serviced and its run time is passed to the web component's statistics. Filters, servlet and
 * web component must all be set before the first doFilter, because the iterator is created at that
 * point and then kept.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.WebComponent;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.log4j.Category;

public class FilterChainImpl implements FilterChain {
    static final Category log;

    /**
     * Loads a class by name and turns ClassNotFoundException into NoClassDefFoundError; the static
     * block uses it to name the logger.
     */
    static Class class$(String class_n) {
        try {
            return Class.forName(class_n);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static {
        log = Category.getInstance(class$("com.obnefen.eas.web.container.FilterChainImpl").getName());
    }

    protected java.util.ArrayList filters = new java.util.ArrayList();
    /**
     * Holds the chain's position across the nested doFilter calls that the filters make back into
     * this object.
     */
    protected java.util.Iterator iterator;
    protected Servlet servlet;
    protected WebComponent webComp;
    FilterChainImpl() {
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse)
            throws IOException, ServletException {
        if (log.isDebugEnabled()) {
            log.debug("doFilter");
        }

        // The iterator is created once and never reset, so a filter added after this point is not
        // picked up by it.
        if (iterator == null) {
            iterator = filters.iterator();
        }

        if (iterator.hasNext()) {
            ModelFilterConfig myfilter = (ModelFilterConfig) iterator.next();
            Filter filter = null;
            try {
                filter = myfilter.getFilter();
                filter.doFilter(servletRequest, servletResponse, this);
            } catch (Exception ex) {
                log.error("doFilter", ex);
            }
        } else {
            // end of the chain: invoke the servlet and record its execution time
            long startTime = System.currentTimeMillis();
            // If service throws, the exception propagates and the statistics update below is
            // skipped.
            servlet.service(servletRequest, servletResponse);
            long stopTime = System.currentTimeMillis();

            // Elapsed wall-clock milliseconds; for example, a start of 1000 and a stop of 1025
            // record 25.
            webComp.updateStatistics(stopTime - startTime);
        }
    }

    public void addFilter(ModelFilterConfig myfilter) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("addFilter: ").append(myfilter.getFilterName()).toString());
        }

        // Filters run in the order they are added here.
        filters.add(myfilter);
    }

    public void setServlet(Servlet servlet) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuffer("setServlet: ").append(servlet).toString());
        }

        this.servlet = servlet;
    }

    public void setWebComponent(WebComponent webComp) {
        this.webComp = webComp;
    }
}
