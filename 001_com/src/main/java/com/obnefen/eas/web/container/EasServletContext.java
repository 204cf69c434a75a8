/*
 * Wraps one EasWebApplication and passes its context queries, resource lookups, logging and
 * attribute calls directly to it. Request dispatchers it hands out are wrapped, and the two
 * portlet entry points are forwarded, so that the calling thread's context class loader is the
 * application's loader for the length of the delegated call. Each of these calls follows one
 * pattern: remember the thread's current loader, install the application's loader, delegate, then
 * put the remembered loader back in a finally block. The thread's context class loader is the only
 * state touched besides the wrapped application, and it is left as found whether the call returns
 * or throws.
 */
package com.obnefen.eas.web.container;

import com.obnefen.eas.portlet.api.PortletContainer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortalContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Servlet context that delegates to the web application and runs dispatching
 * and portlet calls with the web application's class loader as context class loader.
 */
public class EasServletContext implements ServletContext, PortletContainer 
{
	/**
	 * The application that every call is delegated to; it is set once in the constructor and is
	 * not replaced afterwards.
	 */
	EasWebApplication webApp;

	public EasServletContext(EasWebApplication webApp)
	{
		this.webApp = webApp;
	}

	public ServletContext getContext(String uripath) 
	{
		return webApp.getContext(uripath);
	}

	public int getMajorVersion() 
	{
		return webApp.getMajorVersion();
	}

	public int getMinorVersion() 
	{
		return webApp.getMinorVersion();
	}

	public String getMimeType(String file) 
	{
		return webApp.getMimeType(file);
	}

	public Set getResourcePaths(String path) 
	{
		return webApp.getResourcePaths(path);
	}

	public URL getResource(String path) throws MalformedURLException 
	{
		return webApp.getResource(path);
	}

	public InputStream getResourceAsStream(String path) 
	{
		return webApp.getResourceAsStream(path);
	}

	public RequestDispatcher getRequestDispatcher(String path) 
	{
		// The loader is read from the application when the dispatcher is created and is stored in
		// the wrapper, so later forward or include calls install that loader whatever loader the
		// calling thread has then.
		return new ClassLoaderDispatcher(webApp.getRequestDispatcher(path), webApp.getClassLoader());
	}

	public RequestDispatcher getNamedDispatcher(String name) 
	{
		return new ClassLoaderDispatcher(webApp.getNamedDispatcher(name), webApp.getClassLoader());
	}

	public Servlet getServlet(String name) throws ServletException
	{
			return webApp.getServlet(name);
	}

	public Enumeration getServlets() 
	{
		return webApp.getServlets();
	}

	public Enumeration getServletNames() 
	{
		return webApp.getServletNames();
	}

	public void log(String msg) 
	{
		webApp.log(msg);
	}

	public void log(Exception e, String msg) 
	{
		webApp.log(e, msg);
	}

	public void log(String msg, Throwable e)
	{
		webApp.log(msg, e);
	}

	public String getRealPath(String path) 
	{
		return webApp.getRealPath(path);
	}

	public String getServerInfo() 
	{
		return webApp.getServerInfo();
	}

	public String getInitParameter(String name)
	{
		return null;
	}

	public Enumeration getInitParameterNames() 
	{
		return webApp.getInitParameterNames();
	}

	public Object getAttribute(String name) 
	{
		return webApp.getAttribute(name);
	}

	public Enumeration getAttributeNames() 
	{
		return webApp.getAttributeNames();
	}

	public void setAttribute(String name, Object value) 
	{
		webApp.setAttribute(name, value);
	}

	public void removeAttribute(String name) 
	{
		webApp.removeAttribute(name);
	}

	public String getServletContextName() 
	{
		return webApp.getServletContextName();
	}

	/**
	 * RequestDispatcher wrapper that runs forward and include with a fixed loader installed as the
	 * thread's context class loader, then restores the caller's loader.
	 */
	class ClassLoaderDispatcher implements RequestDispatcher
	{
		RequestDispatcher delegate;
		ClassLoader classLoader;

		ClassLoaderDispatcher(RequestDispatcher delegate, ClassLoader classLoader)
		{
			this.delegate = delegate;
			this.classLoader = classLoader;
		}

		public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException
		{
			// Remember the caller's loader before swapping, so it can be put back; anything
			// reached through the forward that loads classes through the context loader then sees
			// the application's classes.
			ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
			try
			{
				Thread.currentThread().setContextClassLoader(classLoader);
				delegate.forward(request, response);
			}
			finally
			{
				// Restoring in finally keeps the thread's loader correct even when the forwarded
				// servlet throws; without it a reused request thread would keep the application's
				// loader for later, unrelated requests.
				Thread.currentThread().setContextClassLoader(contextClassLoader);
			}
		}

		public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException
		{
			ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
			try
			{
				Thread.currentThread().setContextClassLoader(classLoader);
				delegate.include(request, response);
			}
			finally
			{
			  // Same restore as in forward, covering ServletException, IOException and runtime
			  // errors from the included resource.
			  Thread.currentThread().setContextClassLoader(contextClassLoader);
			}
		}
	}
	
	public PortletURL doInteraction(PortalContext context, HttpServletRequest request, HttpServletResponse response, String portletName, String windowId, PortletMode mode) throws PortletException, IOException
	{
		// Same save, swap and restore as the dispatcher wrapper, applied around the portlet action
		// call; the PortletURL from the application is returned only after the finally block has
		// put the caller's loader back.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		try
		{
			Thread.currentThread().setContextClassLoader(webApp.getClassLoader());
			return webApp.doInteraction(context, request, response, portletName, windowId, mode);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}
	}
	
	public void getMarkup(PortalContext context, HttpServletRequest request, HttpServletResponse response, String portletName, String windowId, PortletMode mode) throws PortletException, IOException
	{
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		try
		{
			// Rendering runs under the application's loader, so classes the portlet resolves
			// through the context loader come from the web application.
			Thread.currentThread().setContextClassLoader(webApp.getClassLoader());
			webApp.getMarkup(context, request, response, portletName, windowId, mode);
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}
	}
}
