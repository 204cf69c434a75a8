/*
 * Implements HttpServletResponse by passing each call to the next response: ServletResponse
 * methods go to nextServletResponse, and HTTP-specific ones go to nextHttpServletResponse. The
 * matching request references and the web application are stored for subclasses, which override
 * chosen methods to change or drop calls. The convenience methods are routed through other methods
 * of this class instead of going straight to the next response, so a subclass that overrides the
 * target method also covers them.
 */
package com.obnefen.eas.web.container;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class ResponseWrapper implements HttpServletResponse
{
     static final Category log;

     static Class class$(String class_n)     {
           try {
                 return Class.forName(class_n);
           } catch (ClassNotFoundException ex) {
                 throw new NoClassDefFoundError(ex.getMessage());
           }
     }

     static     {
           log = Category.getInstance(class$("com.obnefen.eas.web.container.ResponseWrapper").getName());
     }

     /**
      * Two references to the next response are kept, one per interface; the constructor checks
      * neither for null, so the HTTP methods need nextHttpServletResponse to be set.
      */
     protected ServletResponse nextServletResponse;
     protected HttpServletResponse nextHttpServletResponse;
     /**
      * Kept so that subclasses can read request data; IncludeResponseWrapper reads the include URI
      * attribute from it.
      */
     protected ServletRequest nextServletRequest;
     protected HttpServletRequest nextHttpServletRequest;
     protected EasWebApplication webApplication;

     /**
      * Stores the five arguments as given, with no checks.
      */
     protected ResponseWrapper(EasWebApplication webApplication, ServletRequest servletRequestParam,
           HttpServletRequest httpServletRequestParam,
           ServletResponse servletResponseParam,
           HttpServletResponse HttpServletResponseParam)     {
           this.webApplication = webApplication;
           this.nextServletResponse = servletResponseParam;
           this.nextHttpServletResponse = HttpServletResponseParam;
           this.nextServletRequest = servletRequestParam;
           this.nextHttpServletRequest = httpServletRequestParam;
     }

     /**
      * Gives callers the next HTTP response itself, which bypasses any overrides in this wrapper.
      */
     public HttpServletResponse getNextHttpServletReponse()  {
           return nextHttpServletResponse;
     }

     public void flushBuffer() throws IOException           {
           nextServletResponse.flushBuffer();
     }

     public int getBufferSize()           {
           return nextServletResponse.getBufferSize();
     }

     public void setCharacterEncoding(String charset)     {
           nextServletResponse.setCharacterEncoding(charset);
     }

     public String getCharacterEncoding()        {
           return nextServletResponse.getCharacterEncoding();
     }

     public java.util.Locale getLocale()           {
           return nextServletResponse.getLocale();
     }

     public ServletOutputStream getOutputStream() throws IOException           {
           return nextServletResponse.getOutputStream();
     }

     public PrintWriter getWriter() throws IOException           {
           return nextServletResponse.getWriter();
     }

     public boolean isCommitted()           {
           return nextServletResponse.isCommitted();
     }

     /**
      * Under the Servlet API, reset clears the next response's buffer, headers and status;
      * IncludeResponseWrapper overrides it to do nothing.
      */
     public void reset()           {
           nextServletResponse.reset();
     }

     public void resetBuffer()           {
           nextServletResponse.resetBuffer();
     }

     public void setBufferSize(int size)           {
           nextServletResponse.setBufferSize(size);
     }

     public void setContentLength(int len)           {
           nextServletResponse.setContentLength(len);
     }

     public void setContentType(String type)           {
           nextServletResponse.setContentType(type);
     }

     public String getContentType()           {
           return nextServletResponse.getContentType();
     }

     public void setLocale(java.util.Locale locale)           {
           nextServletResponse.setLocale(locale);
     }

     public void addCookie(Cookie cookie)           {
           // Cookies and every header method go to the HTTP reference, never to
           // nextServletResponse.
           nextHttpServletResponse.addCookie(cookie);
     }

     public void addDateHeader(String name, long date)     {
           nextHttpServletResponse.addDateHeader(name, date);
     }

     public void addHeader(String name, String value)           {
           nextHttpServletResponse.addHeader(name, value);
     }

     public void addIntHeader(String name, int value)           {
           nextHttpServletResponse.addIntHeader(name, value);
     }

     public boolean containsHeader(String name)           {
           return nextHttpServletResponse.containsHeader(name);
     }

     public String encodeRedirectURL(String httpReference)           {
           return nextHttpServletResponse.encodeRedirectURL(httpReference);
     }

     public String encodeRedirectUrl(String httpReference)           {
           // Routed through encodeRedirectURL, so a subclass override of that method also applies
           // to this name.
           return encodeRedirectURL(httpReference);
     }

     public String encodeURL(String httpReference)           {
           return nextHttpServletResponse.encodeURL(httpReference);
     }

     public String encodeUrl(String httpReference)           {
           // Routed through encodeURL for the same reason, so one override covers both spellings.
           return encodeURL(httpReference);
     }

     public void setDateHeader(String name, long date)           {
           nextHttpServletResponse.setDateHeader(name, date);
     }

     public void setHeader(String name, String value)           {
           nextHttpServletResponse.setHeader(name, value);
     }

     public void setIntHeader(String name, int value)           {
           nextHttpServletResponse.setIntHeader(name, value);
     }

     public void setStatus(int status)           {
           nextHttpServletResponse.setStatus(status);
     }

     public void setStatus(int status, String reason)           {
           nextHttpServletResponse.setStatus(status, reason);
     }

     public void sendError(int status) throws IOException           {
           // Calls the two-argument form on this object, so a subclass that overrides
           // sendError(int, String) also catches this call; this is how IncludeResponseWrapper
           // ignores both forms.
           sendError(status, null);
     }

     public void sendError(int status, String reason) throws IOException     {
           nextHttpServletResponse.sendError(status, reason);
     }

     public void sendRedirect(String redirectURL) throws IOException     {
           // Under the Servlet API, the next response is committed by this call when the redirect
           // is sent.
           nextHttpServletResponse.sendRedirect(redirectURL);
     }


}
