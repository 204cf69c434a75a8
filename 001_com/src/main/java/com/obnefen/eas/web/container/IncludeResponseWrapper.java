/*
 * Turns header, status and content-setting calls into warnings. Each method overridden here logs
 * the include request URI with the method name and leaves the next response untouched; at debug
 * level it also logs a new Throwable so the caller's stack trace appears. Methods not overridden,
 * such as getWriter, setStatus, setIntHeader and addCookie, still pass through ResponseWrapper to
 * the next response. sendError(int) is ignored as well, because the base class routes it to
 * sendError(int, String), which this class overrides.
 */
package com.obnefen.eas.web.container;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class IncludeResponseWrapper extends ResponseWrapper
{
    static final Category log;
    static Class class$(String class_n)
    {
        try
        {
            return Class.forName(class_n);
        }
        catch (ClassNotFoundException ex)
        {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    static
    {
        log = Category.getInstance(class$("com.obnefen.eas.web.container.IncludeResponseWrapper").getName());
    }
    protected IncludeResponseWrapper(EasWebApplication webApplication, ServletRequest servletRequestParam, HttpServletRequest httpServletRequestParam, ServletResponse servletResponseParam, HttpServletResponse httpServletResponseParam)
    {
        super(webApplication, servletRequestParam, httpServletRequestParam, servletResponseParam, httpServletResponseParam);
    }

    public void reset()
    {
        // Reads the URI from the next request's javax.servlet.include.request_uri attribute.
        // String.valueOf turns a missing attribute into the text null, and a value that is not a
        // String fails the cast with ClassCastException.
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": reset() from an included servlet is ignored.").toString());
        // The Throwable is never thrown; it is created only so its stack trace records which code
        // made the call.
        if(log.isDebugEnabled())log.debug("reset() from an included servlet is ignored", new Throwable());
    }

    public void setContentLength(int len)
    {
        // Nothing reaches nextServletResponse, so any content length set on it earlier stays in
        // force.
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": setContentLength() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("setContentLength() from an included servlet is ignored", new Throwable());
    }

    public void setContentType(String type)
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": setContentType() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("setContentType() from an included servlet is ignored", new Throwable());
    }

    /**
     * The next response keeps its current locale, and getLocale still reports that locale.
     */
    public void setLocale(java.util.Locale locale)
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": setLocale() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("setLocale() from an included servlet is ignored", new Throwable());
    }

    public void addDateHeader(String name, long date)
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": addDateHeader() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("addDateHeader() from an included servlet is ignored", new Throwable());
    }

    /**
     * Each add and set header method here drops both name and value; containsHeader still asks the
     * next response.
     */
    public void addHeader(String name, String value)
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": addHeader() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("addHeader() from an included servlet is ignored", new Throwable());
    }

    public void addIntHeader(String name, int value)
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": addIntHeader() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("addIntHeader() from an included servlet is ignored", new Throwable());
    }

    /**
     * Status and reason are dropped, and the call returns without throwing, so the calling code
     * carries on as if the error had been sent.
     */
    public void sendError(int status, String reason) throws IOException
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": sendError() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("sendError() from an included servlet is ignored", new Throwable());
    }

    /**
     * This overload does not appear in ResponseWrapper, and here it is also ignored.
     */
    public void sendError(Throwable t) throws IOException
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": sendError() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("sendError() from an included servlet is ignored", new Throwable());
    }

    /**
     * No redirect is sent, and this call does not commit the response.
     */
    public void sendRedirect(String redirectURL) throws IOException
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": sendRedirect() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("sendRedirect() from an included servlet is ignored", new Throwable());
    }

    public void setDateHeader(String name, long date)
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": setDateHeader() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("setDateHeader() from an included servlet is ignored", new Throwable());
    }

    public void setHeader(String name, String value)
    {
        log.warn(new StringBuffer(String.valueOf((String)super.nextServletRequest.getAttribute("javax.servlet.include.request_uri"))).append(": setHeader() from an included servlet is ignored").toString());
        if(log.isDebugEnabled())log.debug("setHeader() from an included servlet is ignored", new Throwable());
    }
}
