package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.Parameter;
import com.obnefen.eas.api.metamodel.SecurityRole;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WebComponent;
import com.obnefen.eas.api.metamodel.WebConApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;

import org.apache.log4j.Category;

/**
 * Represents a servlet instance.
 */
public abstract class WebComponentBase extends J2EEComponentBase implements WebComponent, ServletConfig {
   protected Map                         initParams;
   protected String                      classname;
   protected Map                         securityRoleMap       = new HashMap();
   /**
    * A servlet that is not a SingleThreadModel has one shared instance here. SingleThreadModel
    * servlets get one instance per thread. Each of those is also listed in
    * singleThreadModelInstances, so all of them can be destroyed together.
    */
   protected Servlet                     multiThreadModelInstance;
   protected ThreadLocal                 singleThreadModelInstance   = new ThreadLocal();
   protected List                        singleThreadModelInstances  = Collections.synchronizedList(new ArrayList());
   protected boolean                     loadOnStartup;
   protected int                         startupSeq;
   protected int                         errorcode;
   protected String                      errorBody;
   protected long                        totalInvocations;
   protected long                        totalInvocationTime;
   /**
    * Starts at Long.MAX_VALUE so that the first recorded time always replaces it.
    */
   protected long                        minInvocationTime    = Long.MAX_VALUE;
   protected long                        maxInvocationTime;
   /**
    * Epoch milliseconds before which isUnavailable returns true. 0 means available.
    */
   protected long                        unavailableUntil;
   protected UnavailableException        unavailable;
   protected String                      runAsIdentity;
   protected Class                       realServletClass;
   protected Class                       servletClass;
   /**
    * Guards updates to the statistics fields only; the getters read without it.
    */
   private   Object                      statsLock    = new Object();

   private static final Category log = Category.getInstance(WebComponentBase.class.getName());
   public WebComponentBase() {
      super();
      initParams = new HashMap();
   }

   /**
    * set this instances target class (overrides class discovery)
    *
    * @param clazz
    * the servlet class
    */
   public void setServletClass(Class clazz) {
      servletClass = clazz;
   }

   /**
    * Resolution order is setServletClass, then setRealServletClass, then loading classname through
    * the owner's class loader. The result is cached. The owner must be a WebConApplication.
    */
   protected Class getServletClass() throws ClassNotFoundException {
      // TODO OPTIMIZE.

      if (servletClass == null) {
         if (realServletClass != null)
            servletClass=realServletClass;
         else
            servletClass = Class.forName(classname, true,
            ((WebConApplication) getOwner()).getClassLoader());
      }
      return servletClass;
   }

   private static Class singleThreadModelClass;
   /**
    * If the servlet class cannot be resolved, this throws IllegalStateException rather than
    * returning false.
    */
   protected boolean isSingleThreadModel() {
      try {
         return ((singleThreadModelClass!=null)? singleThreadModelClass:(singleThreadModelClass=javax.servlet.SingleThreadModel.class)).isAssignableFrom(getServletClass());
      } catch (Exception e) {
         // servlet class could not be resolved
      }
      throw new IllegalStateException();
   }

   protected void readInitParams() {
      // Parameter children are copied in only while the map is empty. Any entry added through
      // putInitParameter or setInitParameters means they are not read at all.
      if (this.initParams.isEmpty()) {
         Parameter[] params = (Parameter[]) selectModelElements(new TypePredicate((parameterClass!=null)?parameterClass:(parameterClass=com.obnefen.eas.api.metamodel.Parameter.class)), new Parameter[0]);

         for (int i = 0; i < params.length; i++) {
            initParams.put(params[i].getName(), params[i].getValue());
         }
      }
   }

   /**
    * May be overriden by namespace-specific implementations
    */
   protected void setPooledInstance(Servlet instance) {
      if (isSingleThreadModel()) {
         // Binds the instance to the calling thread only. Other threads still see no pooled
         // instance.
         singleThreadModelInstance.set(instance);
         singleThreadModelInstances.add(instance);
      } else {
         multiThreadModelInstance = instance;
      }
   }

   /**
    * May be overriden by namespace-specific implementations
    */
   protected Servlet getPooledInstance() {
      Servlet pooled = null;
      if (classname == null)
         return null;
      // The shared instance takes precedence over the calling thread's own instance.
      if ((pooled = multiThreadModelInstance) != null)
         return pooled;

      return (Servlet) singleThreadModelInstance.get();
   }

   /**
    * Obtain an instance of the subordinate javax.servlet.Servlet. A multi-thread
    * model instance is shared; single-thread model instances are kept per
    * thread.
    */
   public Servlet getInstance(String servletName) throws ServletException {
      if (log.isDebugEnabled()) log.debug("getInstance, servlet: " + name);
      // Return existing pooled instance if possible
      Servlet servlet = getPooledInstance();
      if (servlet != null)
         return servlet;

      // No pooled instance exists, we must create a new instance.
      return getInstanceWithSynchronization(servletName);
   }

   /**
    * Locks on this component, so every creation of an instance for it is serialized, including
    * per-thread SingleThreadModel instances.
    */
   private synchronized Servlet getInstanceWithSynchronization(String servletName) throws ServletException {
      Servlet servlet = getPooledInstance();
      if (servlet == null) {
         try {
            readInitParams();
            if (log.isDebugEnabled()) log.debug("getInstance, classname: " + classname);
            servlet = (Servlet) getServletClass().newInstance();
            servlet.init(this);
         } catch (ServletException e) {
            log.error("servlet exception", e);
            throw e;
         } catch (ThreadDeath e) {
            // ThreadDeath is rethrown unchanged instead of being wrapped in a ServletException.
            throw e;
         } catch (Throwable e) {
            log.error("exception in getInstance", e);
            throw new ServletException(e);
         } finally {
            if (servlet != null)
               setPooledInstance(servlet);
         }
      }
      return servlet;
   }

   public void destroyPooledInstances() {
      // If the class was never resolved, no instance can exist and nothing is destroyed.
      if (servletClass == null)
         return;
      // If unable to load servlet class or if unable to get object, no
      // instances need be destroyed

      boolean st;
      try {
         st = isSingleThreadModel();
      } catch (Exception e) {
         return;
      }

      // If an instance is actually loaded, the pooled instances need be
      // destroyed.
      if (st) {
         // The instances are copied out before being destroyed, so the loop does not hold or
         // iterate the synchronized list.
         Servlet[] instances = (Servlet[])singleThreadModelInstances.toArray(new Servlet[0]);
         for (int i = 0; i < instances.length; i++) destroyInstance(instances[i]);
         // Once these fields are null, this component cannot pool SingleThreadModel instances
         // again.
         singleThreadModelInstances = null;
         // ThreadLocal.remove is invoked reflectively, and any failure is ignored. It clears only
         // the calling thread's value.
         try {
            (threadLocalClass!=null?threadLocalClass:(threadLocalClass=java.lang.ThreadLocal.class))
            .getMethod("remove", null).invoke(singleThreadModelInstance, null);
         } catch (Throwable t) {
         }
         singleThreadModelInstance = null;
      } else {
         Servlet instance = getPooledInstance();
         if (instance != null)
            destroyInstance(instance);
      }
   }

   /**
    * Failures from destroy are logged and never propagated, so one failing instance does not stop
    * the others from being destroyed.
    */
   private void destroyInstance(Servlet servletInstance) {
      try {
         servletInstance.destroy();
      } catch (Throwable t) {
         log.warn("Exception/Error invoking destroy on instance of servlet class \""
         + servletInstance.getClass().getName()
         + "\". (Possible cause: init(ServletConfig) has been "
         + "overloaded instead of init()).Exception: ", t);
      }
   }

   /**
    * Set the classname
    */
   public void setClassname(String classname) {
      this.classname = classname;
   }

   /**
    * Get the classname of the implementing servlet
    */
   public String getClassname() {
      return classname;
   }

   /**
    * Add a security role mapping
    */
   public void addSecurityRoleMapping(String fromRole, SecurityRole toRole) {
      securityRoleMap.put(fromRole, toRole);
   }

   /**
    * Get mapping for a particular role
    */
   public SecurityRole getSecurityRoleMapping(String fromRole) {
      return (SecurityRole) securityRoleMap.get(fromRole);
   }

   /**
    * Set security role mapping
    */
   public void setSecurityRoleMap(Map map) {
      securityRoleMap = map;
   }

   /**
    * Get security role mapping
    */
   public Map getSecurityRoleMap() {
      return securityRoleMap;
   }

   /**
    * Add a new initialization parameter
    */
   public void putInitParameter(String key, String value) {
      if (log.isDebugEnabled()) log.debug("putInitParameter name=[" + key + "] value=[" + value + "]");
      initParams.put(key, value);
   }

   /**
    * Get parameter map
    */
   public Map getInitParameters() {
      readInitParams();
      return initParams;
   }

   /**
    * This method is required by the ServletConfig interface.
    */
   public String getInitParameter(String key) {
      // Reads the map without calling readInitParams. Parameter children show up here only after
      // getInstance or getInitParameters has filled it.
      String value = (String) initParams.get(key);
      if (log.isDebugEnabled())  log.debug("getInitParameter - name=[" + key + "] value=[" + value + "]" );
      return value;
   }

   /**
    * Replace the parameter map.
    */
   public void setInitParameters(Map params) {
      initParams = params;
   }

   /**
    * This method is required by the ServletConfig interface.
    */
   public Enumeration getInitParameterNames() {
      if (log.isDebugEnabled()) log.debug("getInitParameterNames");
      return com.obnefen.util.CollectionUtil.createEnumeration(initParams.keySet().iterator());
   }

   /**
    * This method is required by the ServletConfig interface.
    */
   public ServletContext getServletContext() {
      // Throws ClassCastException unless the owner is a WebConApplication.
      return (WebConApplication) getOwner();
   }

   /**
    * This method is required by the ServletConfig interface.
    */
   public String getServletName() {
      return name;
   }

   /**
    * Specify whether or not the servlet should be loaded on startup (of the
    * application)
    */
   public void setLoadOnStartup(boolean loadOnStartup) {
      this.loadOnStartup = loadOnStartup;
   }

   /**
    * Get indication whether or not the servlet should be loaded on startup.
    */
   public boolean getLoadOnStartup() {
      return loadOnStartup;
   }

   /**
    * Specifies the load sequence if non-negative
    */
   public void setStartupSeq(int startupSeq) {
      this.startupSeq = startupSeq;
   }

   /**
    * Query the startup sequence
    */
   public int getStartupSeq() {
      return startupSeq;
   }

   /**
    * Update all statistics fields
    */
   public void updateStatistics(long invocationTime) {
      synchronized (statsLock) {
         totalInvocations++;
         totalInvocationTime += invocationTime;
         if (invocationTime < minInvocationTime)
            minInvocationTime = invocationTime;
         if (invocationTime > maxInvocationTime)
            maxInvocationTime = invocationTime;
      }
   }

   /**
    * Returns the total number of invocations of this servlet
    */
   public long getTotalInvocations() {
      return totalInvocations;
   }

   /**
    * Returns the total accumulated invocation time
    */
   public long getTotalInvocationTime() {
      return totalInvocationTime;
   }

   /**
    * Get minmum invocation time
    */
   public long getMinInvocationTime() {
      // Reports 0 until at least one invocation has been recorded.
      if (minInvocationTime != Long.MAX_VALUE)
         return minInvocationTime;
      return 0;
   }

   /**
    * Get maximum invocation time
    */
   public long getMaxInvocationTime() {
      return maxInvocationTime;
   }

   /**
    * Returns the UnavailableException last set on this component, which tells
    * how long the component is unavailable and whether it is permanently
    * unavailable.
    *
    * @see #isUnavailable
    */
   public UnavailableException getUnavailable() {
      return unavailable;
   }

   /**
    * Call this method if this component wants to signal to its container that
    * it is either temporarily or permanently unavailable.
    */
   public void setUnavailable(UnavailableException e) {
      // A null argument is ignored and does not clear an earlier unavailability.
      if (e == null)
         return;
      this.unavailable = e;
      if (e.isPermanent())
         unavailableUntil = Long.MAX_VALUE;
      else
         unavailableUntil = System.currentTimeMillis() + 1000L
               * e.getUnavailableSeconds();
   }

   public boolean isUnavailable() {
      // Once the deadline has passed, the stored exception is cleared, so getUnavailable returns
      // null afterwards.
      if (System.currentTimeMillis() < unavailableUntil)
         return true;
      unavailable = null;
      return false;
   }

   /**
    * Sets the identity to be assumed when running the code of this component.
    */
   public void setRunAsIdentity(String runAsIdentity) {
      this.runAsIdentity = runAsIdentity;
   }

   /**
    * Returns the identity to be assumed when running the code of this component.
    */
   public String getRunAsIdentity() {
      return runAsIdentity;
   }

   /**
    * Set internal servlet class. The servlet class name will not be used (no
    * attempts to load a new class will be made).
    */
   public void setRealServletClass(Class cls) {
      // Takes effect only if the servlet class has not already been resolved or set.
      realServletClass = cls;
   }
   static Class parameterClass;
   static Class threadLocalClass;
}
