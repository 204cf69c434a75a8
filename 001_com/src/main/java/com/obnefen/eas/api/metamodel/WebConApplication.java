package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.comm.Authenticator;
import com.obnefen.eas.api.container.WebContainer;
import com.obnefen.eas.api.k.a;
import com.obnefen.eas.api.metamodel.a.WebComponentBase;

import java.util.Map;

import javax.naming.Context;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This is both a WebApplication and a ServletContext, so the context object seen by servlets is
 * the same one that holds the container, naming context, class loader, sessions, filters and
 * listener notification. Attributes, init parameters and filter configs are also exposed as Maps
 * alongside the enumeration-style ServletContext accessors.
 */
public interface WebConApplication extends WebApplication, ServletContext {
  /**
   * Declares plain Exception, so any checked failure reaches the caller unwrapped. startFilters
   * and stopFilters report their outcome as a boolean instead of throwing.
   */
  public void init() throws Exception;

  /**
   * Associates the instance of Container with the application.
   */
  public void setContainer( WebContainer container );

  /**
   * Gets the instance of container associated with the WebApplication.
   */
  public WebContainer getContainer();
  
  /**
   * Sets the Context associated with the web application.
   */
  public void setNamingContext( Context namingCtx );
  
  /**
   * Returns the naming context associated with the web application.  This can be used to do lookups within
   * the web application.
   */
  public Context getNamingContext();

  /**
   * Sets the RequestDispatcherFactory that this web application wishes to use.
   */
  public void setRequestDispatcherFactory( RequestDispatcherFactory requestDispFact );

  /**
   * Returns the classloader associated with this web application.
   */
  public ClassLoader getClassLoader();

  /**
   * Sets the classloader to be used by this webapplication.
   */
  public void setClassLoader(ClassLoader classLoader);

  /**
   * Returns an <code>HttpSession</code> based on the criteria indicated by the passed parameters.
   * @see javax.servlet.http.HttpServletRequest
   */
  public HttpSession getSession(boolean create, HttpServletRequest req, HttpServletResponse resp);

  /**
   * Returns a Security constraint that matches the passed url and method.
   */
  public SecurityConstraint getSecurityConstraint( String url, String method );

  /**
   * Returns the authenticator associated with the webapplication.
   */
  public Authenticator getAuthenticator();

  /**
   * Starts any listeners associated with this webapplication.
   */
  public void startListeners();

  /**
   * Stops the web application.
   */
  public void stop();

  /**
   * Initializes filter objects with FilterConfig objects and calls init on them so they are ready to operate.
   */
  public boolean startFilters();

  /**
   * Destroys any instantiated filter objects and prepares the filter for cleanup.
   */
  public boolean stopFilters();

  /**
   * Loads all servlets.
   */
  public void loadServlets();

  /**
   * returns a Map of the current filter configs
   */
  public Map getFilterConfigs();

  /**
   * Cleans up unused sessions.
   */
  public void doSessionCleanup();

  /**
   * Installs a servlet that is generated on the fly rather than from information from the web.xml.
   * @param registrationName The name of the servlet as should be used with the application namespace.
   * @param mappedPath the URI from which the servlets should service URIs.
   */
  public ServletComponent installServlet( String registrationName, String mappedPath, String classname, Class servletClass, String description );

  /**
   * Installs the given component at the mapped path.
   */
  public void installComponent( WebComponentBase comp, String mappedPath );

  /* Notification Methods */

  /**
   * Notifies listerners of an set event.
   */
  public void notifyServletRequestAttributeSet(HttpServletRequest req, String key, Object oldVal, Object newVal);

  /**
   * Notifies listeners that an attribute has been removed.
   */
  public void notifyServletRequestAttributeRemove(HttpServletRequest req, String key, Object val);

  /**
   * Notifies listeners that a request has been initialized.
   */
  public void notifyServletRequestInit(HttpServletRequest req);

  /**
   * Notifies listeners that a request has ceased.
   */
  public void notifyServletRequestDestroy(HttpServletRequest req);

  /**
   * Returns a map containing the attribute names and the values.
   */
  public Map getAttributeMap();

  /**
   * Returns a map containing the init parameters and values.
   */
  public Map getInitParameterMap();

  /**
   * Gets an array of endpoints associated with the component.
   */
  public a[] getRegisteredEndpoints();

}
