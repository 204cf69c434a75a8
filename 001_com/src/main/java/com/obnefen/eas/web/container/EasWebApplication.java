package com.obnefen.eas.web.container;

import com.obnefen.eas.api.comm.Authenticator;
import com.obnefen.eas.api.container.WebContainer;
import com.obnefen.eas.api.metamodel.AuthConstraint;
import com.obnefen.eas.api.metamodel.Filter;
import com.obnefen.eas.api.metamodel.InternalServletException;
import com.obnefen.eas.api.metamodel.JSPComponent;
import com.obnefen.eas.api.metamodel.JSPPropertyGroup;
import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.api.metamodel.RequestDispatcherFactory;
import com.obnefen.eas.api.metamodel.SecurityConstraint;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.ServletComponent;
import com.obnefen.eas.api.metamodel.ServletMapper;
import com.obnefen.eas.api.metamodel.ServletMapping;
import com.obnefen.eas.api.metamodel.ServletMappingResult;
import com.obnefen.eas.api.metamodel.TagLibrary;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.eas.api.metamodel.WebResourceCollection;
import com.obnefen.eas.api.metamodel.a.DefaultServletMapper;
import com.obnefen.eas.api.metamodel.a.ServletComponentImpl;
import com.obnefen.eas.api.metamodel.a.pb;
import com.obnefen.eas.api.service.SecurityService;
import com.obnefen.eas.naming.protocol.java.javaURLContextFactory;
import com.obnefen.eas.portlet.api.PortletContainer;
import com.obnefen.eas.util.Domain;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.web.c.PortletContainerImpl;
import com.obnefen.eas.web.security.BasicAuthenticator;
import com.obnefen.eas.web.security.ClientCertAuthenticator;
import com.obnefen.eas.web.security.DigestAuthenticator;
import com.obnefen.eas.web.security.FormAuthenticator;
import com.obnefen.kernlet.Kernel;
import com.obnefen.util.CollectionUtil;
import com.obnefen.util.DevelopmentSettings;
import com.obnefen.util.MethodMap;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.FileHandle;
import com.obnefen.util.dir.Handle;

import java.beans.PropertyVetoException;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextServices;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import javax.naming.Context;
import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletException;
import javax.servlet.ServletRequestAttributeEvent;
import javax.servlet.ServletRequestAttributeListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.UnavailableException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionListener;

import org.apache.log4j.Category;

/** 
 * Implementation of a T4 Web Application.
 *
 */

public class EasWebApplication extends pb
  implements
    WebConApplication,
    PortletContainer,
    BeanContextChild
{
  /** The prefix with which new session ids begin.
   *  this may make it easier to recognize as a session id
   */
  private static final String SESSION_ID_PREFIX = System.getProperty( "com.obnefen.session.id_prefix",
                                                                      "OBNEFEN" );
  /** The postfix with which new session ids end.
   *  this may make it easier to recognize as a session id
   */
  private static final String SESSION_ID_POSTFIX =  System.getProperty( "com.obnefen.session.id_postfix",
                                                                        "" );
  protected SessionManager            sessionManager;
  protected ServletMapper             mappingHandler = new DefaultServletMapper();
  protected Map                       filterConfigs = Collections.synchronizedMap(new HashMap());
  protected Authenticator             authenticator;
  protected Map                       method2ServletMapper = new MethodMap();

  protected ReflectiveWebContainer container;
  protected Context                context;
  protected ClassLoader            classloader;
  protected RequestDispatcherFactory requestDispatcherFactory;
  protected HashMap                requestFilterCache = null;
  protected HashMap                forwardFilterCache = null;
  protected HashMap                includeFilterCache = null;
  protected HashMap                errorFilterCache   = null;
  protected Map                    attributes;
  protected Map                    initParameters;
  protected Map                    mimemap;
  protected ServletContextListener[] servletContextListeners;
  protected ServletContextAttributeListener[] servletContextAttributeListeners;
  protected HttpSessionListener[] httpSessionListeners;
  protected HttpSessionAttributeListener[] httpSessionAttributeListeners;
  protected ServletRequestListener[] servletRequestListeners;
  protected ServletRequestAttributeListener[] servletRequestAttributeListeners;

  static                   long             nextId = System.currentTimeMillis();
  static final AuthConstraint NULL_AUTH_CONSTRAINT = new com.obnefen.eas.api.metamodel.a.AuthConstraintImpl();
  static final Category            log = Category.getInstance(selfClass().getName());
  static final Category            slog = Category.getInstance("ServletContext");
  static final String[]            anyMethod = new String[] {
    "OPTIONS",
    "GET",
    "HEAD",
    "POST",
    "PUT",
    "DELETE",
    "TRACE"
  };

  public EasWebApplication()
  {
    super();
    propertyChangeSupport = new java.beans.PropertyChangeSupport(this);
    vetoableChangeSupport = new java.beans.VetoableChangeSupport(this);
  }
  protected SessionManager createSessionManager()
    throws Exception
  {
    String containerName = container.getSystemContainer().getContainerName();
    if (Domain.getDomainType()=="Domain with single server" ||
        Domain.getDomainType()=="Domain with servers")
    {
      return new PersistentSessionManager(this);
    }
    else if(!getDistributable())
    {
      return new PersistentSessionManager(this);
    } else if(container.getSystemContainer().isClustered())
    {
      return new ClusterSessionManager(this, containerName, container.getServerBus());
    } else
    {
      return new PersistentSessionManager(this);
    }
  }
  /** Cause this web application to perform session cleanup.
   */
  public void doSessionCleanup()
  {
    sessionManager.cleanupSessions(false);
  }
  public String getContextRoot()
  {
    if(contextRoot==null)
    {
      contextRoot = getDeployedAppName();
      if(contextRoot!=null && contextRoot.length()>0)
        contextRoot = new StringBuffer("/").append(contextRoot).toString();
      log.warn(new StringBuffer("No context root set for web application \"").append(this).append("\". Choosing \"").append(contextRoot).append("\"").toString());
    }
    return contextRoot;
  }
  public void init()
    throws Exception
  {
    sessionManager = createSessionManager();

    String systemContainerName = (String)getAttribute("systemContainerName");
    DirHandle appRootDir = getApplicationRootDir();
    File tempDir = appRootDir.createDir("temp").getFile();
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("Setting temp dir for app ").append(this).append(": ").append(tempDir).toString());
    setAttribute("javax.servlet.context.tempdir", tempDir);

    // Components must be created first
    initComponents(systemContainerName);

    Parameter[] globalParams = (Parameter[])selectModelElements(new TypePredicate(parameterClass()), new Parameter[0]);
    for(int idx = 0; idx<globalParams.length; ++idx)
      setInitParameter(globalParams[idx].getName(), globalParams[idx].getValue());

    initMappings();
    initPortlets();
    initConstraints();
    sessionManager.init();
  }
  private void initPortlets()
  {
    portletContainer = new PortletContainerImpl(this);
    portletContainer.init();
  }
  protected void initMappings()
    throws Exception
  {
    setAttribute("serverType", getServerInfo());

    // The default file servlet will serve any requested file, unless
    // the file name matches a servlet mapping (to something other than
    // the default file servlet).
    //
    String fileServletClassname = fileServletClass().getName();
    ServletComponent fileServlet =
      installServlet( "obnefen_default_file_servlet"
                    , "/"
                    , fileServletClassname
                    , fileServletClass()
                    , "Default File Servlet"
                    );
    mappingHandler.addMapping("/", fileServlet);

    // The default JSP component will install a component for
    // serving the JSP files
    //
    JSPComponent jspServlet = new com.obnefen.eas.web.a.a.DefaultJspComponent();
    jspServlet.setOwner(this);
    jspServlet.setName("obnefen_default_jsp_servlet");
    jspServlet.setDescription("Default JSP component handling unmapped JSPs");
    addWebComponentClass(jspServlet);
    mappingHandler.addMapping("*.jsp", jspServlet);
    // handle jspx exactly the same as jsp
    mappingHandler.addMapping("*.jspx", jspServlet);
    // Special servlets used in development mode

    if(DevelopmentSettings.getDevelopmentMode())
    {

      // The Show WAR File servlet, mapped below a configurable path.
      //
      String tmpPropertyName = "obnefen.showwarfile.servletpath";
      String tmpDefaultValue = "show-war-file";
      String tmpPath = System.getProperty(tmpPropertyName, tmpDefaultValue);
      String showWarFileURL = new StringBuffer(tmpPath).append("/*").toString();
      String showWarFileServletClassname = showWarFileServletClass().getName();
      ServletComponent showWarFileServlet =
        installServlet( "obnefen_show_war_file_servlet"
                      , showWarFileURL
                      , showWarFileServletClassname
                      , showWarFileServletClass()
                      , "Show WAR File Servlet"
                      );
      com.obnefen.eas.web.servlet.SourceServlet sfs = (com.obnefen.eas.web.servlet.SourceServlet)showWarFileServlet.getInstance(null);
      sfs.setWebApplication( this );
      
      // The Invoke servlet, invoking a servlet by classname.
      //
      String invokeServletClassname = invokeServletClass().getName();
      ServletComponent invokeServlet =
        installServlet( "obnefen_invoke_servlet"
                      , "/Invoke/*"
                      , invokeServletClassname
                      , invokeServletClass()
                      , "Invoke Servlet by classname"
                      );
      com.obnefen.eas.web.servlet.DynamicServlet is = (com.obnefen.eas.web.servlet.DynamicServlet)invokeServlet.getInstance(null);
      is.setWebApplication( this );

    }
    ServletMapping[] mappings = getServletMappings();
    ArrayList errors = new ArrayList();
    for(int idx = 0; idx<mappings.length; ++idx)
    {
      WebComponent webComp = getComponent(mappings[idx].getName());
      if(webComp==null)
      {
        log.error(new StringBuffer("Unknown component \"").append(mappings[idx].getName()).append("\"").append("for servlet mapping, URL: ").append(mappings[idx].getURLPattern()).toString());
        errors.add(new StringBuffer("Unknown component \"").append(mappings[idx].getName()).append("\"").append("for servlet mapping, URL: ").append(mappings[idx].getURLPattern()).toString());
      }
      mappingHandler.addMapping(mappings[idx].getURLPattern(),
                                webComp);
    }
    JSPPropertyGroup[] jspPropertyGroups = (JSPPropertyGroup[])selectModelElements(new TypePredicate(jspPropertyGroupClass()), new JSPPropertyGroup[0]);
    for(int idx = 0; idx<jspPropertyGroups.length; ++idx)
    {
      mappingHandler.addMapping(jspPropertyGroups[idx].getURLPattern(), jspServlet);
    }
    if(errors.size()!=0)
    {
      StringBuffer message = new StringBuffer("Cannot establish mappings: \n");
      for(int idx=0; idx<errors.size(); ++idx)
      {
        message.append(errors.get(idx));
        message.append('\n');
      }
      throw new Exception(message.toString());
    }
  }
  public ServletComponent installServlet(String         name,
                                         String         pathSpec,
                                         String         servletClassName,
                                         Class          realServletClass,
                                         String         description)
  {
    ServletComponentImpl servletComponent = new ServletComponentImpl();
    servletComponent.setOwner(this);
    servletComponent.setName(name);
    servletComponent.setClassname(servletClassName);
    servletComponent.setRealServletClass(realServletClass);
    servletComponent.setDescription(description);
    installComponent(servletComponent, pathSpec);
    return servletComponent;
  }
  public void installComponent(com.obnefen.eas.api.metamodel.a.WebComponentBase component,
                               String                                   pathSpec)
  {
    addWebComponentClass(component);
    mappingHandler.addMapping(pathSpec, component);
  }
  protected void initConstraints()
  {
    HashMap allMethodConstraints = new HashMap();
    SecurityConstraint[] constraints = getSecurityConstraints();
    for(int idx = 0; idx<constraints.length; ++idx)
    {
      if(log.isDebugEnabled() && constraints[idx].getDisplayName()!=null)
        log.debug(new StringBuffer("SecurityConstraint display name: ").append(constraints[idx].getDisplayName()).toString());
      WebResourceCollection[] unprotected = constraints[idx].getWebResourceCollections();
      for(int i2=0; i2<unprotected.length; ++i2)
      {
        String[] httpMethods = unprotected[i2].getHttpMethods();
        if(httpMethods.length==0)
          httpMethods = anyMethod;
        String[] patterns = unprotected[i2].getUrlPatterns();
        for(int im = 0; im<httpMethods.length; ++im)
        {
          ServletMapper mapper = getServletMapperForMethod(httpMethods[im]);
          HashMap serCAP = (HashMap)allMethodConstraints.get(httpMethods[im]);
          if(serCAP==null)
          {
            serCAP = new HashMap();
            allMethodConstraints.put(httpMethods[im], serCAP);
          }
          for(int ip=0; ip<patterns.length; ++ip)
          {
            if(log.isDebugEnabled())
              log.debug(new StringBuffer("Adding security constraint ").append(constraints[idx]).append(" for uri ").append(patterns[ip]).append(", method ").append(httpMethods[im]).toString());
            SecurityConstraint otherConstraint = (SecurityConstraint)serCAP.get(patterns[ip]);
            if(otherConstraint!=null)
              combineConstraints(otherConstraint, constraints[idx]);
            else
            {
              serCAP.put(patterns[ip], constraints[idx]);
              // this is just the more specific way to redistribute the
              // specific constraint.
              mapper.addMapping(patterns[ip], constraints[idx]);
            }
          }
        }
      }
    }
  }
  private void combineConstraints(SecurityConstraint c1, SecurityConstraint c2)
  {
    AuthConstraint a1 = c1.getAuthConstraint();
    AuthConstraint a2 = c2.getAuthConstraint();
    if(a2!=null && a2.getSecurityRoles().length==0)
    {
      if(a1!=null)
        a1.setSecurityRoles(new SecurityRole[]{});
      else
      {
        a1 = a2;
        c1.addModelElement(a1);
      }
    }
    if(a1==null || a1.getSecurityRoles().length>0)
    {
      if(a1!=null && a2==null)
      {
        c1.removeModelElement(a1);
        a1 = null;
      }
      if(a1!=null)
      {
        SecurityRole[] r1 = a1.getSecurityRoles();
        SecurityRole[] r2 = a2.getSecurityRoles();
        HashSet in1 = new HashSet();
        List mergedList = new ArrayList();
        for(int idx1 = 0; idx1<r1.length; ++idx1)
        {
          in1.add(r1[idx1].getName());
          mergedList.add(r1[idx1]);
        }
        for(int idx2 = 0; idx2<r2.length; ++idx2)
          if(!in1.contains(r2[idx2].getName()))
            mergedList.add(r2[idx2]);
        if(r1.length<mergedList.size())
        {
          SecurityRole[] newRoles = new SecurityRole[mergedList.size()];
          mergedList.toArray(newRoles);
          a1.setSecurityRoles(newRoles);
        }
      }
    }
    String t1 = c1.getTransportGuarantee();
    String t2 = c2.getTransportGuarantee();
    if("NONE".equalsIgnoreCase(t1))
      t1 = null;
    if("NONE".equalsIgnoreCase(t2))
      t2 = null;
    if(t1!=null)
    {
      if(t2==null)
        c1.setTransportGuarantee(null);
      else 
      {
        if("CONFIDENTIAL".equalsIgnoreCase(t1) && "INTEGRAL".equalsIgnoreCase(t2))
          c1.setTransportGuarantee("INTEGRAL");
      }
    }
  }
  ServletMapper getServletMapperForMethod(String method)
  {
    ServletMapper mapper = (ServletMapper)method2ServletMapper.get(method);
    if(mapper==null)
    {
      mapper = new DefaultServletMapper();
      method2ServletMapper.put(method, mapper);
    }
    return mapper;
  }
  /** Set an initial parameter for this application.
   *  Once set, the parameter is visible from all contexts
   *  (assuming that those contexts belong to this app).
   *  @param value An object to be stored on the parameter.
   */
  public void setInitParameter(String name,
                               String value)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("setInitParameter name <- ").append(name).append(" value <- ").append(value).toString());
    if(initParameters==null)
      initParameters = new HashMap();
    initParameters.put(name, value);
  }
  /** Return a parameter by name, from the ServletContext of this
   *  web application.  Note that each web application has
   *  its own ServletContext and thereby its unique set of parameters.
   *  @param name The name of the parameter.
   *  @returns The parameter value, or null if undefined.
   */
  public String getInitParameter(String name)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getInitParameter name <- ").append(name).toString());
    return initParameters!=null ? (String)initParameters.get(name) : null;
  }
  /** Return an enumeration of the names of all parameters.
   */
  public Enumeration getInitParameterNames()
  {
    if(log.isDebugEnabled())
      log.debug("getInitParameterNames");
    if(initParameters!=null)
    {
      if(log.isDebugEnabled())
        log.debug("not null");
      Enumeration eExample = CollectionUtil.createEnumeration(initParameters.keySet());
      while(eExample.hasMoreElements())
      {
        String key = (String) eExample.nextElement();
        if(log.isDebugEnabled())
          log.debug(new StringBuffer("key: ").append(key).append(", value: ").append(initParameters.get(key)).toString());
      }
      return CollectionUtil.createEnumeration(initParameters.keySet());
    }
    if(log.isDebugEnabled())
      log.debug("null");
    return CollectionUtil.createEnumeration(new String[0]);
  }
  /** Direct access to the map used to store initial parameters.
   */
  public Map getInitParameterMap()
  {
    return initParameters;
  }
  /** Set an attribute for this application.
   *  Once set, the attribute is visible from all contexts
   *  (assuming that those contexts belong to this app).
   *  @param value An object to be stored on the attribute.
   */
  public void setAttribute(String name,
                           Object value)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("setAttribute name <- ").append(name).append(" value <- ").append(value).toString());
    if(attributes==null)
      attributes = new HashMap();
    Object oldValue = attributes.put(name, value);
    if(servletContextAttributeListeners!=null)
    {
      for(int idx = 0; idx<servletContextAttributeListeners.length; ++idx)
      {
        ServletContextAttributeListener listener = servletContextAttributeListeners[idx];
        if(oldValue==null)
          listener.attributeAdded(new ServletContextAttributeEvent(this, name, value));
        else
          listener.attributeReplaced(new ServletContextAttributeEvent(this, name, oldValue));
      }
    }
  }
  /** Return an attribute, from the ServletContext of this
   *  web application.  Note that each web application has
   *  its own ServletContext and thereby its unique set of attributes.
   *  @param name The name of the attribute.
   *  @returns The attribute value, or null if undefined.
   */
  public Object getAttribute(String name)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getAttribute name <- ").append(name).toString());
    return attributes!=null ? attributes.get(name) : null;
  }
  /** Return an enumeration of the names of all attributes.
   */
  public Enumeration getAttributeNames()
  {
    if(log.isDebugEnabled())
      log.debug("getAttributeNames");
    if(attributes!=null)
      return CollectionUtil.createEnumeration(attributes.keySet());
    return CollectionUtil.createEnumeration(new Object[0]);
  }
  /** Remove the named attribute from this ServletContext.
   *  If no attribute is defined under that name,
   *  this request is ignored.
   */
  public void removeAttribute(String name)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("removeAttribute name <- ").append(name).toString());
    if(attributes==null)
      return;
    Object oldValue = attributes.get(name);
    attributes.remove(name);
    if(servletContextAttributeListeners!=null)
    {
      for(int idx = 0; idx<servletContextAttributeListeners.length; ++idx)
        servletContextAttributeListeners[idx].attributeRemoved(new ServletContextAttributeEvent(this, name, oldValue));
    }
  }
  /** Direct access to the map used to store attributes.
   */
  public Map getAttributeMap()
  {
    return attributes;
  }
  /** Returns the ServletContext for a given context root.  This method is
   *  used to look up web applications for access to their context roots.
   *
   *  @param uripath The uri path for context.  This must follow the
   *  Java rules for context roots, which must start with a "/" and do
   *  not end in with "/".
   *
   *  @returns A ServletContext object that corresponds to a servlet
   *  that has been bound to the specified path on the server.
   *  ServetContext implementations should return the servlet context
   *  associated with the most specific path, or null if the context
   *  path does not belong to a valid web application.
   */
  public ServletContext getContext(String uripath)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getContext <- ").append(uripath).toString());
    ServletContext bestMatch = null;
    String[] names = getEndpointNames();
    for(int idx=0; idx<names.length; ++idx)
    {
      ServletContext candidate =
        container.getApplicationForContext(uripath, names[idx]);

      if(candidate!=null)
      {
        if(bestMatch==null) bestMatch = candidate;
        else if( bestMatch instanceof EasWebApplication &&
                 candidate  instanceof EasWebApplication
                )
        {
          EasWebApplication EWA_candidate = (EasWebApplication)candidate;
          EasWebApplication EWA_bestMatch = (EasWebApplication)bestMatch;
          if( EWA_candidate.contextRoot.length() >
              EWA_bestMatch.contextRoot.length() )
          {
            bestMatch = candidate;
          }
        }
      }
    }
    return bestMatch;
  }
  /** Returns a String containing the real path for a given virtual path.
   *  For example, the path "/index.html" returns the absolute file path
   *  on the server's filesystem would be served by a request for
   *  "http://host/contextPath/index.html", where contextPath is the
   *  context path of this ServletContext./
   *
   *  The real path returned will be in a form appropriate to the computer
   *  and operating system on which the servlet container is running,
   *  including the proper path sepatators. This method returns null
   *  if the servlet container cannot translate the virtual path to
   *  a real path for any reason (such as when the content is being
   *  made available from a .war archive).
   *  @param path A String specifying a path.
   *  @returns The real path, or null if it cannot be translated.
   */
  public String getRealPath(String path)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getRealPath <- [").append(path).append("]").toString());
    if(path==null)
      return null;
    String realPath = null;
    String newPath = path;
    // Remove leading and lagging slash
    if(path.startsWith("/"))
      newPath = path.substring(1);
    if(newPath.endsWith("/"))
      newPath = newPath.substring(0, newPath.lastIndexOf("/"));
    try
    {
      DirHandle root = getRootDir();  // Map to absolute
      Handle in = root.open(newPath.replace('/', File.separatorChar));
      if(in != null)
      {
        if(in instanceof FileHandle)
        {
          if(log.isDebugEnabled())
            log.debug(new StringBuffer("Extracting parent of ").append(in).toString());
          in.getParent().getFile();
        }
        realPath = in.getFile().getAbsolutePath();
      }
    }
    catch(IOException ex)
    {
      log.error("getRealPath", ex);
    }
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getRealPath -> [").append(realPath).append("]").toString());
    return realPath;
  }
  /** Returns a URL to the resource that is mapped to a specified path.
   *  The path must begin with a ``/'' and is interpreted as relative to
   *  the current context root.
   *
   *  This method allows the servlet container to make a resource available
   *  to servlets from any source. Resources can be a located on a local
   *  or remote file system, in a database, or in a .war file.
   *
   *  The servlet container must implement the URL handlers and
   *  URLConnection objects that are necessary to access the resource.
   *
   *  This method returns null if no resource is mapped to the
   *  pathname.
   *
   *  Some containers may allow writing to the URL returned by this method
   *  using the methods of the URL class.
   *
   *  The resource content is returned directly, so be aware that requesting
   *  a .jsp page returns the jsp source code. Use a RequestDispatcher
   *  instead to include results of an execution.
   *
   *  This method has a different purpose than java.lang.Class.getResource,
   *  which looks up resources based on a class loader. This method does
   *  not use class loaders.
   *  @param path A String specifying the path to the resource.
   *  @returns The resource located at the named path, or null if there
   *           is no resource at that path.
   */
  public URL getResource(String path)
    throws MalformedURLException
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getResource: ").append(path).toString());
    if(!path.startsWith("/"))
      throw new MalformedURLException(new StringBuffer("Argument to ServletContext.getResource(String) must have a leading '/' (was \"").append(path).append("\")").toString());
    URL url = null;
    String pathname = getRealPath(path);
    if(pathname!=null)
    {
      File file = new File(pathname);
      if(file.exists())
        url = new File(file.getAbsolutePath()).toURL();
    }
    return url;
  }
  /** Returns the resource located at the named path as an InputStream
   *  object.  The data in the InputStream can be of any type or length.
   *  The path must begin with a "/" and is interpreted as relative to the
   *  current context root.  This method is more convenient than the
   *  getResource method for accessing resources when all that is needed
   *  is the data from the resource.   This method returns null if
   *  no resource exists at the specified path.
   *  @param path A String specifying the path to the desired resource.
   *  @returns The InputStream returned to the servlet container,
   *  or null if no resource exists at the specified path.
   */
  public InputStream getResourceAsStream(String path)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getResourceAsStream <- [").append(path).append("]").toString());
    InputStream result = null;
    String newPath = path;
    // Remove leading and lagging slash
    if(path.startsWith("/"))
      newPath = path.substring(1);
    if(newPath.endsWith("/"))
      newPath = newPath.substring(0, newPath.lastIndexOf("/"));
    try
    {
      DirHandle root = getRootDir();  // Map to absolute
      Handle in = root.open(newPath.replace('/', File.separatorChar));
      if(in != null && !in.isDirectory())
        result = ((FileHandle)in).getInputStream();
    }
    catch(IOException ex)
    {
      log.error("getResourceAsStream", ex);
    }
    return result;
  }
  /** Returns a directory-like listing of all the paths to resources
   *  within the web application whose longest sub-path matches the
   *  supplied path argument. Paths indicating subdirectory paths end
   *  with a forward slash, eg.: "/content/adirectory/". All paths
   *  returned are relative to the root of the web application and
   *  have a leading forward slash.
   *
   *  For example, given these resources in a web application:
   *    /welcome.html
   *    /catalog/index.html
   *    /catalog/products.html
   *    /catalog/offers/books.html
   *    /catalog/offers/music.html
   *    /customer/login.jsp
   *    /WEB-INF/web.xml
   *    /WEB-INF/lib/jdbcDriver.jar
   *
   *  getResourcePaths("/") returns:
   *    {"/welcome.html", "/catalog/", "/customer/", "/WEB-INF/"}
   *
   *  getResourcePaths("/catalog/") returns:
   *    {"/catalog/index.html", "/catalog/products.html",
   *     "/catalog/offers/"}
   *
   *  @param path - The partial path used to match the resources,
   *  which must start with a /
   *  @returns: A Set containing the directory listing, or null
   *  if there are no resources in the web application whose path
   *  begins with the supplied path.
   */
  public Set getResourcePaths(String path)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getResourcePaths, path=[").append(path).append("]").toString());
    Set resources = new TreeSet();
    if(File.separatorChar=='\\')
      path = path.replaceAll("\\\\", "/");
    if(!path.endsWith("/"))
      path = new StringBuffer(path).append("/").toString();
    Handle entry = getRootDir().open(path);
    if(entry!=null && entry.isDirectory())
    {
      DirHandle dh = (DirHandle) entry;
      String[] list = dh.list();
      for(int idx=0; idx<list.length; ++idx)
      {
        Handle f = dh.open(list[idx]);
        if(f!=null)
        {
          if(f.isDirectory())
            resources.add(new StringBuffer(path).append(list[idx]).append("/").toString());
          else 
            resources.add(new StringBuffer(path).append(list[idx]).toString());
        }
      }
      return resources.isEmpty() ? null : resources;
    }
    else
      return null;
  }
  /** Returns the MIME type of the specified file, or null if the
   *  MIME type is not known.  The MIME type is determined by the
   *  configuration of the servlet container, and may be specified
   *  in a web application deployment descriptor.  Common MIME types
   *  are "text/html" and "image/gif".
   *  @param file A String specifying the name of a file.
   *  @returns A String specifying the file's MIME type.
   */
  public String getMimeType(String filename)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getMimeType <- ").append(filename).toString());
    String type;
    int period = filename.lastIndexOf('.');
    if(period!=-1)
    {
      String key = filename.substring(period+1);
      type = super.getMimeMapping(key);
      if(type==null)
      {
        EasWebApplication publicApp = container.getPublicApp();
        if(publicApp!=null)
          type = publicApp.getMimeMapping(key);
      }
      if(log.isDebugEnabled())
        log.debug(new StringBuffer("getMimeType -> ").append(type).toString());
    }
    else type = null;
    return type;
  }
  /** Returns name and version of the server that this application is
   *  deployed on.
   */
  public String getServerInfo()
  {
    return new StringBuffer("Obnefen T4/").append(Util.getVersion()).append(" (J2EE/1.4)").toString();
  }
  /** Returns the display name of this web application.
   */
  public String getServletContextName()
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getServletContextName: ").append(getDisplayName()).toString());
    return getDisplayName();
  }
  /** Writes the specified message to the "ServletContext" log
   *  category at debug level.
   */
  public void log(String msg)
  {
    if(slog.isDebugEnabled())
      slog.debug(msg);
  }
  /** Writes an explanatory message and a stack trace for a given
   *  Throwable exception to the "ServletContext" log category
   *  at debug level.
   */
  public void log(String msg, Throwable throwable)
  {
    if(slog.isDebugEnabled())
      slog.debug(msg);
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    throwable.printStackTrace(pw);
    pw.flush();
    if(slog.isDebugEnabled())
      slog.debug(sw.toString());
    pw.close();
  }
  /** Returns a RequestDispatcher object that acts as a wrapper for
   *  the named servlet.
   */
  public RequestDispatcher getNamedDispatcher(String name)
  {
    WebComponent webComp = getComponent(name);
    if(webComp==null)
      return null;
    return requestDispatcherFactory.createRequestDispatcher( this
                                                          , webComp
                                                          , new ServletMappingResult( webComp
                                                                                    , null
                                                                                    , null
                                                                                    , null
                                                                                    , null
                                                                                    , name
                                                                                    )
                                                          , true
                                                          );
  }
  /** Returns a RequestDispatcher object that acts as a wrapper
   *  for the resource located at the given path. A RequestDispatcher
   *  object can be used to forward a request to the resource or to
   *  include the resource in a response. The resource can be
   *  dynamic or static.
   *  @param path The pathname to the resource. If the path begins with
   *  a "/" it is interpreted as relative to the current context root.
   *  @returns RequestDispatcher object that acts as a wrapper for the
   *  resource at the specified path.
   */
  public RequestDispatcher getRequestDispatcher(String path)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getRequestDispatcher, uri=").append(path).toString());
    if(path==null)
      throw new IllegalArgumentException("null uri");
    ServletMappingResult result = mappingHandler.map(path);
    WebComponent webComp = (WebComponent)result.getValue();
    if(webComp==null)
      return null;
    return requestDispatcherFactory.createRequestDispatcher( this
                                                          , webComp
                                                          , result
                                                          , false
                                                          );
  }
  /** Get the web component that services the given uri.
   *  @param path The uri
   *  @returns The web component mapped to the given uri, or null if none matches
   */
  public WebComponent getWebComponent(String path)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getRequestDispatcher, uri=").append(path).toString());
    if(path==null)
      throw new IllegalArgumentException("null uri");
    ServletMappingResult result = mappingHandler.map(path);
    return (WebComponent)result.getValue();
  }
  /** Direct servlet access is not supported; always returns null.
   */
  public javax.servlet.Servlet  getServlet(String name)
  {
    return null;
  }
  /** Direct servlet access is not supported; always returns an
   *  empty Enumeration.
   */
  public Enumeration   getServletNames()
  {
    return CollectionUtil.createEnumeration(new String[0]);
  }
  /** Direct servlet access is not supported; always returns an
   *  empty Enumeration.
   */
  public Enumeration getServlets()
  {
    return CollectionUtil.createEnumeration(new Object[0]);
  }
  /** Same as log(String, Throwable).
   */
  public void log(Exception e, String msg)
  {
    log(msg, e);
  }
  public void setContainer(WebContainer container)
  {
    this.container = (ReflectiveWebContainer)container;
  }
  public WebContainer getContainer()
  {
    return container;
  }
  public void setNamingContext(Context context)
  {
    this.context = context;
  }
  public Context getNamingContext()
  {
    return context;
  }
  public void setClassLoader(ClassLoader classloader)
  {
    this.classloader = classloader;
  }
  public ClassLoader getClassLoader()
  {
    return classloader;
  }
  public void setRequestDispatcherFactory(RequestDispatcherFactory factory)
  {
    requestDispatcherFactory = factory;
  }
  public Authenticator getAuthenticator()
  {
    if( authenticator==null )
    {
      String authMethod = getAuthMethod();
      if(authMethod==null) return null;
      if("BASIC".equals(authMethod))
        authenticator = new BasicAuthenticator();
      else if("FORM".equals(authMethod))
        authenticator = new FormAuthenticator();
      else if("DIGEST".equals(authMethod))
        authenticator = new DigestAuthenticator();
      else if("CLIENT-CERT".equals(authMethod))
        authenticator = new ClientCertAuthenticator();
      else
      {
        try
        {
          authenticator = (Authenticator) Class
            .forName(authMethod,
                     true,
                     getKernel().getModuleClassLoader() )
            .newInstance();
        }
        catch(Exception ex)
        {
          log.error(new StringBuffer("Unknown authentication method: ").append(authMethod).toString(), ex);
          return null;
        }
      }
      if( authenticator != null )
      {
        SecurityService securitySvc = container.getSecurityService();
        authenticator.setSecurityRealm(securitySvc);
      }
    }
    return authenticator;
  }
  protected Kernel getKernel()
  {
    BeanContextServices  context = (BeanContextServices)getBeanContext();
    // Walk up to the outermost bean context
    for(BeanContextServices nextContext = context; nextContext!=null; nextContext = (BeanContextServices)context.getBeanContext())
      context = nextContext;
    return (Kernel)context;
  }
  /** Return a SecurityConstraint for the given uri and method.
   *  If this method returns a security constraint,
   *  the user making the request must be an authenticated user in at least
   *  one of the roles defined by the constraint.
   */
  public SecurityConstraint getSecurityConstraint(String uri, String method)
  {
    ServletMapper mapper = (ServletMapper)method2ServletMapper.get(method);
    if(mapper==null)
      return null;
    ServletMappingResult result = mapper.map(uri);
    if(log.isDebugEnabled())
      log.debug(new StringBuffer(result!=null ? "Authorization" : "No authorization").append(" constraint found for uri \"").append(uri).append("\", method \"").append(method).append("\"").toString());
    // If result==null, there is no mapping, and nothing left to do
    return result==null ? null : (SecurityConstraint)result.getValue();
  }
  public boolean startFilters()
  {
    ClassLoader orgCL = Thread.currentThread().getContextClassLoader();
    Context orgNamingContext = javaURLContextFactory.getJavaCompContext();
    javaURLContextFactory.setJavaCompContext(getNamingContext());
    try
    {
      Thread.currentThread().setContextClassLoader(getClassLoader());
      return startFilters0();
    } finally
    {
      javaURLContextFactory.setJavaCompContext(orgNamingContext);
      Thread.currentThread().setContextClassLoader(orgCL);
    }
  }
  // Invoke inside correct custom class loader and naming context
  public boolean startFilters0()
  {
    boolean ok = true;
    synchronized(filterConfigs)
    {
      filterConfigs.clear();
      filters = getFilters();
      if(filters!=null)
      {
        for(int idx=0; idx<filters.length; ++idx)
        {
          String name = filters[idx].getName();
          if(filterConfigs.containsKey(name))
          {
            log.warn(new StringBuffer("duplicate filter name \"").append(name).append("\"").append(" in web app \"").append(getName()).append("\"; ignored").toString());
          } else
          {
            try
            {
              filterConfigs.put(name,
                                FilterConfigFactory.createFilterConfig(getClassLoader(), this, filters[idx]));
            }
            catch(Exception ex)
            {
              log.error("startFilters", ex);
              ok = false;
            }
          }
        }
      }
    }
    return ok;
  }
  public boolean stopFilters()
  {
    ClassLoader orgCL = Thread.currentThread().getContextClassLoader();
    Context orgNamingContext = javaURLContextFactory.getJavaCompContext();
    javaURLContextFactory.setJavaCompContext(getNamingContext());
    try
    {
      Thread.currentThread().setContextClassLoader(getClassLoader());
      return stopFilters0();
    } finally
    {
      javaURLContextFactory.setJavaCompContext(orgNamingContext);
      Thread.currentThread().setContextClassLoader(orgCL);
    }
  }
  // Invoke inside correct custom class loader and naming context
  public boolean stopFilters0()
  {
    boolean ok = true;
    if(filters==null)
      return ok;
    try
    {
      for(int i = 0; i < filters.length; ++i)
      {
        String name = filters[filters.length - 1 - i].getName();
        ModelFilterConfig fch = (ModelFilterConfig)filterConfigs.get(name);
        fch.getFilter().destroy();
      }
    }
    catch(Exception ex)
    {
      log.error("stopFilters", ex);
      ok = false;
    }
    return ok;
  }
  public void loadServlets()
  {
    WebComponent[] comps = getComponents();
    // Arrange in incremental order
    final class StartupSequenceComparator implements Comparator
    {
      StartupSequenceComparator() {}
      public int compare(Object o1, Object o2)
      {
        return ((WebComponent)o1).getStartupSeq() - ((WebComponent)o2).getStartupSeq();
      }
    }
    Arrays.sort(comps, new StartupSequenceComparator());
    ClassLoader orgCL = Thread.currentThread().getContextClassLoader();
    Context orgNamingContext = javaURLContextFactory.getJavaCompContext();
    javaURLContextFactory.setJavaCompContext(getNamingContext());
    try
    {
      Thread.currentThread().setContextClassLoader(getClassLoader());
      for( int idx = 0; idx<comps.length; ++idx )
      {
        WebComponent comp = comps[idx];
        if(comp.getLoadOnStartup())
        {
          try
          {
            // getInstance will load this servlet
            comp.getInstance(null);
          } catch(ServletException ex)
          {
            // We continue and ignore this error
          }
        }
      }
    } finally
    {
      javaURLContextFactory.setJavaCompContext(orgNamingContext);
      Thread.currentThread().setContextClassLoader(orgCL);
    }
  }
  public void unloadServlets()
  {
    WebComponent[] comps = getComponents();
    // Arrange in ascending order
    final class StartupSequenceComparator implements Comparator
    {
      StartupSequenceComparator() {}
      public int compare(Object o1, Object o2)
      {
        return ((WebComponent)o1).getStartupSeq() - ((WebComponent)o2).getStartupSeq();
      }
    }
    Arrays.sort(comps, new StartupSequenceComparator());
    ClassLoader orgCL = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(getClassLoader());
    Context orgNamingContext = javaURLContextFactory.getJavaCompContext();
    javaURLContextFactory.setJavaCompContext(getNamingContext());
    try
    {
      for(int idx = 0; idx<comps.length; ++idx)
      {
        WebComponent comp = comps[idx];
        // Unavailable components are not destroyed
        if(!comp.isUnavailable())
        {
          comp.destroyPooledInstances();
        }
      }
    } finally
    {
      javaURLContextFactory.setJavaCompContext(orgNamingContext);
      Thread.currentThread().setContextClassLoader(orgCL);
    }
  }
  /** Returns a map from filter names to FilterConfig objects
   *  for the named web application.
   */
  public Map getFilterConfigs()
  {
    return filterConfigs;
  }
  public synchronized HttpSession getSession( boolean createNew,
                                              HttpServletRequest  request,
                                              HttpServletResponse response)
  {
    if(log.isDebugEnabled())
      log.debug(new StringBuffer("getSession create: ").append(createNew).toString());
    String sessionId = ((HttpServletRequestImpl)request).getHTTPRequest().getSessionId();
    Cookie cookie = null;
    // Session ID supplied in URL?
    if(sessionId==null)
    {
      // Look for jsession cookie
      Cookie[] cookies = request.getCookies();
      if(cookies!=null)
      {
        for(int idx=0; idx<cookies.length; ++idx)
        {
          if(cookies[idx].getName().equals("JSESSIONID"))
          {
            cookie = cookies[idx];
            sessionId = cookie.getValue();
            ((HttpServletRequestImpl)request).setSessionIdFromCookie(true);
            if(log.isDebugEnabled())
              log.debug(new StringBuffer("Did find JSESSIONID in cookie: ").append(sessionId).toString());
            break;
          }
        }
      } 
    }
    else if(log.isDebugEnabled())
      log.debug(new StringBuffer("Did find JSESSIONID in URL: ").append(sessionId).toString());    
    b sess = null;
    if(sessionId!=null) // Did find a session id
    {
      sess = sessionManager.lookupSession(sessionId, false, request, response);
      if(sess!=null)
      {
        if(sess.isValid())
          return sess; // We found a valid session
        else
        {
          // Invalid sessions cannot be refreshed, and their ids are not reused
          sess = null;
          sessionId = null;
          cookie = null;
        }
      }
      else
      {
        // The client provided a session ID, but no such session exists.
        // Pretend that it didn't provide a session ID.
        sessionId = null;
        cookie = null;
      }
    }
    if( sess!=null ||
        createNew
      )
    {
      while(cookie==null)
      {
        // The cookie carries a newly generated session id.
        cookie = createNewSessionCookie(sessionId, request, response);
        response.addCookie(cookie);
        if(log.isDebugEnabled())
          log.debug(new StringBuffer("EasWebApplication.getSession: Did create new Cookie: ").append(cookie.getValue()).toString());
      }
      sess = sessionManager.lookupSession(cookie.getValue(), createNew, request, response);
      sess.setMaxInactiveInterval(sessionTimeout*60);
      return sess;
    }
    return null;
  }
  /** Return a new session cookie.
   *  @param suppliedSessionId An ID supplied by the client, which is
   *  reused if not null; otherwise a new session id is generated.
   */
  private Cookie createNewSessionCookie( String              suppliedSessionId,
                                         HttpServletRequest  request,
                                         HttpServletResponse response
                                       )
  {
    String sessionId;
    if(suppliedSessionId==null)
    {
      synchronized(EasWebApplication.selfClass())
      {
        while(true)
        {
          long randid = randomizer.nextLong();
          String base64 = encodeLongAsString(randid);
          sessionId = new StringBuffer(SESSION_ID_PREFIX).append(base64).append(SESSION_ID_POSTFIX).toString();
          // if this id is unique to this server instance, then it's ok to return.
          // if it exists, try again...
          if(!sessionManager.containsKey(sessionId)) break;
        }
      }
    } else
    {
      sessionId = suppliedSessionId;
    }
    Cookie cookie  = new Cookie("JSESSIONID", sessionId);
    String path1 = getContextRoot();
    if(!path1.startsWith("/"))
      path1 = new StringBuffer("/").append(path1).toString();
    cookie.setPath(path1);
    cookie.setSecure(request.isSecure());
    return cookie;
  }
  private String encodeLongAsString(long val)
  {
    byte[] asciiID = new byte[8];
    asciiID[7] = (byte)((val &              0xFFL) >> 0);
    asciiID[6] = (byte)((val &            0xFF00L) >> 8);
    asciiID[5] = (byte)((val &          0xFF0000L) >> 16);
    asciiID[4] = (byte)((val &        0xFF000000L) >> 24);
    asciiID[3] = (byte)((val &      0xFF00000000L) >> 32);
    asciiID[2] = (byte)((val &    0xFF0000000000L) >> 40);
    asciiID[1] = (byte)((val &  0xFF000000000000L) >> 48);
    asciiID[0] = (byte)((val &0xFF00000000000000L) >> 56);
    try
    {
      return com.obnefen.jaxrpc.util.Base64Utils.byteArrayToBase64(asciiID);
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      return null;
    }
  }

  java.beans.PropertyChangeSupport propertyChangeSupport;
  java.beans.VetoableChangeSupport vetoableChangeSupport;
  public void addPropertyChangeListener(String propertyName, java.beans.PropertyChangeListener listener)
  {
    propertyChangeSupport.addPropertyChangeListener( propertyName, listener );
  }
  public void removePropertyChangeListener(String propertyName, java.beans.PropertyChangeListener listener)
  {
    propertyChangeSupport.removePropertyChangeListener( propertyName, listener );
  }
  public void addVetoableChangeListener(String propertyName, java.beans.VetoableChangeListener listener)
  {
    vetoableChangeSupport.addVetoableChangeListener( propertyName, listener );
  }
  public void removeVetoableChangeListener(String propertyName, java.beans.VetoableChangeListener listener)
  {
    vetoableChangeSupport.removeVetoableChangeListener( propertyName, listener );
  }

  /* The BeanContextChild properties */


  BeanContext beanContext;

  public BeanContext getBeanContext() { return beanContext; }
  public void setBeanContext(BeanContext beanCtx) throws PropertyVetoException { beanContext = beanCtx; }

  /** Source of new session ids */
  protected Random randomizer = new SecureRandom();

  public HttpSessionListener[] getHttpSessionListener()   { return    httpSessionListeners; }
  public HttpSessionAttributeListener[]  getHttpSessionAttributeListener() { return httpSessionAttributeListeners; }
  public void notifyServletRequestAttributeSet(HttpServletRequest req, String key, Object originalValue, Object value)
  {
    if (servletRequestAttributeListeners.length==0) return;
    ServletRequestAttributeEvent e = new ServletRequestAttributeEvent
                                          ( this, req, key, value==null ? originalValue: value);
    for(int idx = 0; idx<servletRequestAttributeListeners.length; ++idx)
    {
      ServletRequestAttributeListener listener = servletRequestAttributeListeners[idx];
      if (value==null)
        listener.attributeAdded(e);
      else
        listener.attributeReplaced(e);
    }
  }
  public void notifyServletRequestAttributeRemove(HttpServletRequest req, String key, Object originalValue   )
  {
    if (servletRequestAttributeListeners.length==0) return;
    ServletRequestAttributeEvent e = new ServletRequestAttributeEvent
                                          ( this, req, key, originalValue);
    for(int idx = 0; idx<servletRequestAttributeListeners.length; ++idx)
    {
      ServletRequestAttributeListener listener = servletRequestAttributeListeners[idx];
      listener.attributeRemoved(e);
    }
  }
  public void notifyServletRequestInit(HttpServletRequest req)
  {
    if (servletRequestListeners.length==0) return;
    ServletRequestEvent e = new ServletRequestEvent
                              ( this, req);
    for(int idx = 0; idx<servletRequestListeners.length; ++idx)
    {
      ServletRequestListener listener = servletRequestListeners[idx];
      listener.requestInitialized(e);
    }
  }
  public void notifyServletRequestDestroy(HttpServletRequest req)
  {
    if (servletRequestListeners.length==0) return;
    ServletRequestEvent e = new ServletRequestEvent
                                          ( this, req);
    for(int idx = 0; idx<servletRequestListeners.length; ++idx)
    {
      ServletRequestListener listener = servletRequestListeners[idx];
      listener.requestDestroyed(e);
    }
  }
  public void startListeners()
  {
    ClassLoader orgCL = Thread.currentThread().getContextClassLoader();
    Context orgNamingContext = javaURLContextFactory.getJavaCompContext();
    javaURLContextFactory.setJavaCompContext(getNamingContext());
    try
    {
      Thread.currentThread().setContextClassLoader(getClassLoader());
      startListeners0();
    } finally
    {
      javaURLContextFactory.setJavaCompContext(orgNamingContext);
      Thread.currentThread().setContextClassLoader(orgCL);
    }
  }
  // Invoke inside correct custom class loader and naming context
  public void startListeners0()
  {
    LinkedList listeners = new LinkedList();
    TagLibrary[] tagLibraries = getTagLibraries();
    for(int idx = 0; idx<tagLibraries.length; ++idx)
    {
      Class[] listenerClasses = tagLibraries[idx].getListenerClasses();
      listeners.addAll(Arrays.asList(listenerClasses));
    }
    Class[] listenerClasses = getListenerClasses();
    listeners.addAll(Arrays.asList(listenerClasses));
    listenerClasses = (Class[]) listeners.toArray(new Class[listeners.size()]);
    if(listenerClasses.length==0)
    {
      servletContextListeners = new ServletContextListener[0];
      servletContextAttributeListeners = new ServletContextAttributeListener[0];
      httpSessionListeners = new HttpSessionListener[0];
      httpSessionAttributeListeners = new HttpSessionAttributeListener[0];
      servletRequestListeners = new ServletRequestListener[0];
      servletRequestAttributeListeners = new ServletRequestAttributeListener[0];
      return;
    }
    ArrayList servLs = new ArrayList();
    ArrayList servAtLs = new ArrayList();
    ArrayList sessVs = new ArrayList();
    ArrayList sessAtLs = new ArrayList();
    ArrayList servReqLs = new ArrayList();
    ArrayList servReqAtLss = new ArrayList();
    for(int idx = 0; idx<listenerClasses.length; ++idx)
    {
      try
      {
        Object instance = listenerClasses[idx].newInstance();
        if(instance instanceof ServletContextListener)
        {
          ServletContextEvent event = new ServletContextEvent(this);
          ((ServletContextListener)instance).contextInitialized(event);
          servLs.add(instance);
        }
        if(instance instanceof ServletContextAttributeListener)
          servAtLs.add(instance);
        if(instance instanceof HttpSessionListener)
          sessVs.add(instance);
        if(instance instanceof HttpSessionAttributeListener)
          sessAtLs.add(instance);
        if(instance instanceof ServletRequestListener)
          servReqLs.add(instance);
        if(instance instanceof ServletRequestAttributeListener)
          servReqAtLss.add(instance);

      }
      catch(Exception ex)
      {
        log.error(new StringBuffer("Exception Starting listener class ").append(listenerClasses[idx].getName()).toString(), ex);
      }
      catch(Error er)
      {
        log.error(new StringBuffer("Error Starting listener class ").append(listenerClasses[idx].getName()).toString(), er);
      }
    }
    servletContextListeners = new ServletContextListener[servLs.size()];
    servLs.toArray(servletContextListeners);
    servletContextAttributeListeners = new ServletContextAttributeListener[servAtLs.size()];
    servAtLs.toArray(servletContextAttributeListeners);

    httpSessionListeners = new HttpSessionListener[sessVs.size()];
    sessVs.toArray(httpSessionListeners);
    httpSessionAttributeListeners = new HttpSessionAttributeListener[sessAtLs.size()];
    sessAtLs.toArray(httpSessionAttributeListeners);

    servletRequestListeners = new ServletRequestListener[servReqLs.size()];
    servReqLs.toArray(servletRequestListeners);
    servletRequestAttributeListeners = new ServletRequestAttributeListener[servReqAtLss.size()];
    servReqAtLss.toArray(servletRequestAttributeListeners);
  }
  public void stop()
  {
    ClassLoader orgCL = Thread.currentThread().getContextClassLoader();
    Context orgNamingContext = javaURLContextFactory.getJavaCompContext();
    javaURLContextFactory.setJavaCompContext(getNamingContext());
    try
    {
      Thread.currentThread().setContextClassLoader(getClassLoader());
      if(servletContextListeners!=null)
      {
        for(int idx = servletContextListeners.length-1; idx>=0; --idx)
          servletContextListeners[idx].contextDestroyed(new ServletContextEvent(this));
      }
    } finally
    {
      javaURLContextFactory.setJavaCompContext(orgNamingContext);
      Thread.currentThread().setContextClassLoader(orgCL);
    }
    sessionManager.shutdown();
    unloadServlets();
  }
  /** Helper method for HttpServlet.sendError(Throwable)
   */
  public void sendError( Throwable throwable,
                         HttpServletRequest  request,
                         HttpServletResponse response
                       )
    throws IOException
  {
    if(throwable==null)
    {
      log.error("null passed to sendError (Throwable)");
      response.sendError(500);
      return;
    }
    Class exceptionClass = throwable.getClass();
    if(log.isDebugEnabled())
      log.debug("sendError", throwable);
    String templateName = getErrorPageMapping(exceptionClass);
    if(templateName==null)
    {
      // Some special servlet exceptions are not support in descriptors,
      // but we still give them special treatment.
      //
      if(throwable instanceof InternalServletException)
      {
        if(response instanceof InternalErrorResponse)
          ((InternalErrorResponse)response).sendInternalError(throwable);
        else
          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                             throwable.getMessage());
        return;
      } else if(throwable instanceof UnavailableException)
      {
        UnavailableException exc = (UnavailableException)throwable;
        if(exc.isPermanent())
          response.sendError( HttpServletResponse.SC_NOT_FOUND,
                              throwable.getMessage()
                            );
        else
        {
          response.setDateHeader
            ( "Retry-After",
              System.currentTimeMillis()+1000*exc.getUnavailableSeconds()
            );
          response.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                              throwable.getMessage()
                            );
        }
        return;
      } else if(throwable instanceof ServletException)
      {
        ServletException exc = (ServletException)throwable;
        Throwable rootCause = exc.getRootCause();
        if(rootCause!=null)
        {
          exceptionClass = rootCause.getClass();
          templateName = getErrorPageMapping(exceptionClass);
          if(templateName!=null)
            throwable = rootCause;
        }
      }
    }
    if(templateName==null )
    {
      log.warn("no matching error page", throwable);
      if(DevelopmentSettings.getDevelopmentMode())
      {
        if(response instanceof InternalErrorResponse)
          ((InternalErrorResponse)response).sendInternalError(throwable);
        else
          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                             throwable.getMessage());
      } else
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      return;
    }
    try
    {
        RequestDispatcher rd = getRequestDispatcher(templateName);
        if(rd==null)
        {
          log.error("cannot locate error page", throwable);
          response.sendError( HttpServletResponse.SC_NOT_FOUND,
                              templateName
                            );
        } else
        {
          WebComponent webComp = ((ComponentRequestDispatcher)rd).getWebComponent();
          if(webComp!=null &&
             webComp.getUnavailable()!=null
            )
          {
            log.error("error page is unavailable");
            response.sendError( HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                                templateName
                              );
            return;
          }
           // Add some attributes that we expect the error display servlet to pick up...
          request.setAttribute("javax.servlet.error.status_code", new Integer(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
          request.setAttribute("javax.servlet.error.exception_type", exceptionClass);
          request.setAttribute("javax.servlet.error.message", throwable.getMessage());
          request.setAttribute("javax.servlet.error.exception", throwable);
          request.setAttribute("javax.servlet.error.request_uri", request.getRequestURI());
          if(request instanceof HttpServletRequestImpl)
            request.setAttribute( "javax.servlet.error.servlet_name",
                                  ((HttpServletRequestImpl)request).getServletName()
                                );
          else if( request instanceof q )
            request.setAttribute( "javax.servlet.error.servlet_name",
                                  ((q)request).getServletName()
                                );
          response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

          if(request.getAttribute("javax.servlet.include.request_uri")!=null)
            rd.include(request, response);
          else
            rd.forward(request, response);
        }
    }
    catch(ServletException ex2)
    {
      log.error("error while forwarding to error page", ex2);
      if(DevelopmentSettings.getDevelopmentMode())
      {
        if(response instanceof InternalErrorResponse)
          ((InternalErrorResponse)response).sendInternalError(throwable);
        else
          response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                             throwable.getMessage());
      } else
        response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }
  /** Cache the given filter chain for the given path and dispatch type,
   *  to avoid scanning for filters when the same chain has already been created.
   */
  protected void setCachedFilterChain( String path,
                                       String type,
                                       javax.servlet.Filter[] chain )
  {
    if(type=="REQUEST")
    {
      requestFilterCache = addToNewMap( requestFilterCache,
                                        path,
                                        chain
                                      );
    } else if(type=="FORWARD")
    {
      forwardFilterCache = addToNewMap( forwardFilterCache,
                                        path,
                                        chain
                                      );
    }
    else if(type=="INCLUDE")
    {
      includeFilterCache = addToNewMap( includeFilterCache,
                                        path,
                                        chain
                                      );
    } else if(type=="ERROR")
    {
      errorFilterCache = addToNewMap( errorFilterCache,
                                      path,
                                      chain
                                    );
    } else
    {
      log.error(new StringBuffer("Unexpected dispatch type: ").append(type).toString());
    }
  }
  /** Create a new hashmap as a copy of the given map,
   *  then add the given key/value pair to ensure that additions to maps
   *  don't cause ConcurrentModificationException in readers.
   */
  protected HashMap addToNewMap(Map orgMap, Object key, Object value)
  {
    HashMap newMap;

    if(orgMap!=null)
      newMap = new HashMap(orgMap);
    else
      newMap = new HashMap();

    newMap.put(key, value);
    return newMap;
  }
  /** Return the filter chain cached by setCachedFilterChain for the
   *  given path and dispatch type, or null.
   */
  protected javax.servlet.Filter[] getCachedFilterChain( String path,
                                                         String type
                                                       )
  {
    Object result = null;
    // N.B. don't use the equals method, because
    // here we are making identity based lookups.
    if(type=="REQUEST")
    {
      if(requestFilterCache!=null)
        result = requestFilterCache.get(path);
    } else if(type=="FORWARD")
    {
      if(forwardFilterCache!=null)
        result = forwardFilterCache.get(path);
    }
    else if(type=="INCLUDE")
    {
      if(includeFilterCache!=null)
        result = includeFilterCache.get(path);
    } else if(type=="ERROR")
    {
      if(errorFilterCache!=null)
        result = errorFilterCache.get(path);
    } else
    {
      log.error(new StringBuffer("Unexception dispatch type: ").append(type).toString());
    }
    return (javax.servlet.Filter[]) result;
  }
  public com.obnefen.eas.api.k.a[] getRegisteredEndpoints()
  {
    return container.getRegisteredEndpoints(this);
  }

  /* ************************** EAS PortletContainer ************************** */

  protected PortletContainerImpl portletContainer;

  public PortletURL doInteraction( PortalContext ct
                       , HttpServletRequest  httpRequest
                       , HttpServletResponse httpResponse
                       , String              endpointName
                       , String              portletName
                       , PortletMode         portletMode
                       ) throws javax.portlet.PortletException, IOException
  {
    return portletContainer.doInteraction( ct, httpRequest, httpResponse, endpointName, portletName, portletMode);
  }
  public void getMarkup( PortalContext ct
                       , HttpServletRequest  httpRequest
                       , HttpServletResponse httpResponse
                       , String              endpointName
                       , String              portletName
                       , PortletMode         portletMode
                       ) throws javax.portlet.PortletException, IOException
  {
    if (portletContainer != null) {
      portletContainer.getMarkup( ct, httpRequest, httpResponse, endpointName, portletName, portletMode);
    }
  }

  /* ************************** Unclassified ************************** */

  Filter[] filters;

  static Class selfClass;
  static Class selfClass()
  {
    if(selfClass==null)
    {
      try
      {
        selfClass = Class.forName("com.obnefen.eas.web.container.EasWebApplication");
      }
      catch(ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    return selfClass;
  }
  static Class parameterClass;
  static Class parameterClass()
  {
    if(parameterClass==null)
    {
      try
      {
        parameterClass = Class.forName("com.obnefen.eas.api.metamodel.Parameter");
      }
      catch(ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    return parameterClass;
  }
  static Class fileServletClass;
  static Class fileServletClass()
  {
    if(fileServletClass==null)
    {
      try
      {
        fileServletClass = Class.forName("com.obnefen.eas.web.servlet.FileServlet");
      }
      catch(ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    return fileServletClass;
  }
  static Class showWarFileServletClass;
  static Class showWarFileServletClass()
  {
    if(showWarFileServletClass==null)
    {
      try
      {
        showWarFileServletClass = Class.forName("com.obnefen.eas.web.servlet.SourceServlet");
      }
      catch(ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    return showWarFileServletClass;
  }
  static Class invokeServletClass;
  static Class invokeServletClass()
  {
    if(invokeServletClass==null)
    {
      try
      {
        invokeServletClass = Class.forName("com.obnefen.eas.web.servlet.DynamicServlet");
      }
      catch(ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    return invokeServletClass;
  }
  static Class jspPropertyGroupClass;
  static Class jspPropertyGroupClass()
  {
    if(jspPropertyGroupClass==null)
    {
      try
      {
        jspPropertyGroupClass = Class.forName("com.obnefen.eas.api.metamodel.JSPPropertyGroup");
      }
      catch(ClassNotFoundException ex)
      {
        throw new NoClassDefFoundError(ex.getMessage());
      }
    }
    return jspPropertyGroupClass;
  }
}
