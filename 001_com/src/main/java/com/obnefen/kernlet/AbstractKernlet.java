/*
 * Implements the kernlet lifecycle as a template. The final init, start, stop and destroy methods
 * check the shared state field, move it through the Kernlet state constants, call before, do and
 * after hooks that subclasses override, and pass the call on to child kernlets held in this
 * BeanContext. Children are visited in ascending run level for init, start and events, and in
 * descending run level for stop and destroy. A child failure is wrapped, logged and rethrown
 * unless the matching childFailedTo hook returns true. Property lookup climbs from this kernlet
 * through parent kernlets to system properties.
 */
package com.obnefen.kernlet;

import com.obnefen.util.z;

import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextServiceRevokedEvent;
import java.beans.beancontext.BeanContextServiceRevokedListener;
import java.beans.beancontext.BeanContextServicesSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Category;

public abstract class AbstractKernlet extends BeanContextServicesSupport
  implements Kernlet, BeanContextServiceRevokedListener
{
  private static final Category log;
  protected String name;
  /**
   * Starts at 0, STATE_UNKNOWN; only the final lifecycle methods change it.
   */
  protected int state = 0;

  /**
   * Defaults to LAST_RUNLEVEL, so kernlets without a set run level go last on init and start and
   * first on stop and destroy.
   */
  protected int runlevel = 10;
  protected static final String DEFAULT_THREADPOOL_NAME = "DefaultThreadPool";

  protected static final String DEFAULT_HTTP_THREADPOOL_NAME = "DefaultHTTPThreadPool";
  protected static final String DEFAULT_JMS_THREADPOOL_NAME = "DefaultJMSThreadPool";
  protected static final String DEFAULT_CORBA_THREADPOOL_NAME = "DefaultCORBAThreadPool";
  protected static final String DEFAULT_CORBA_ACCEPTOR_THREADPOOL_NAME = "DefaultCORBAAcceptorThreadPool";
  /**
   * Created lazily by putProperty; stays null until the first put.
   */
  protected Map properties;
  static Class kernletClass;

  /**
   * Loads this class by name to name the log4j category; a lookup failure surfaces as
   * NoClassDefFoundError during class initialization.
   */
  static
  {
    Class loggerClass;
    if ((loggerClass = kernletClass) == null)
      try {
        loggerClass = kernletClass = Class.forName("com.obnefen.kernlet.AbstractKernlet");
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    log = Category.getInstance(loggerClass.getName());
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return this.name;
  }

  public void setRunLevel(int runlevel) {
    this.runlevel = runlevel;
  }

  public int getRunLevel() {
    return this.runlevel;
  }

  protected void putProperty(String key, Object value)
  {
    if (this.properties == null) {
      this.properties = new HashMap();
    }
    this.properties.put(key, value);
  }

  /**
   * Looks in the local map first, treating a null value as absent. Unless localOnly is set, it
   * then falls back to the parent. With no BeanContext the result is System.getProperty. A parent
   * AbstractKernlet is asked with localOnly false, so the search keeps climbing. Example: a key
   * missing here and in the parent, where that parent has no context, yields the system property.
   * A parent that is some other BeanContext gives null.
   */
  protected Object getProperty(String key, boolean localOnly)
  {
    if (this.properties != null)
    {
      Object value = this.properties.get(key);
      if (value != null) {
        return value;
      }
    }
    if (localOnly) {
      return null;
    }

    BeanContext beanContext = getBeanContext();
    if (beanContext == null) {
      return System.getProperty(key);
    }

    if ((beanContext instanceof AbstractKernlet)) {
      return ((AbstractKernlet)beanContext).getProperty(key);
    }

    return null;
  }

  protected Object getProperty(String key)
  {
    return getProperty(key, false);
  }

  /**
   * Collects the context members that are Kernlets, skipping any others, and sorts them by
   * ascending run level, so 10, -2, 5 become -2, 5, 10. Arrays.sort on objects is stable, so equal
   * run levels keep iteration order.
   */
  protected Kernlet[] orderSubKernletsByRunLevel()
  {
    ArrayList list = new ArrayList();
    for (Iterator iterator = iterator(); iterator.hasNext(); ) {
      Object child = iterator.next();
      if ((child instanceof Kernlet)) {
        list.add(child);
      }
    }
    Kernlet[] kernlets = new Kernlet[list.size()];
    list.toArray(kernlets);

    final class RunLevelComparator
      implements Comparator
    {
      RunLevelComparator()
      {
      }

      /**
       * Compares instead of subtracting, so extreme run levels such as Integer.MIN_VALUE cannot
       * overflow the result.
       */
      public int compare(Object first, Object second)
      {
        int i = ((Kernlet)first).getRunLevel();
        int j = ((Kernlet)second).getRunLevel();

        if (i == j) return 0;
        if (i < j) return -1;
        return 1;
      }
    }

    Arrays.sort(kernlets, new RunLevelComparator());
    return kernlets;
  }

  /**
   * Same collection as orderSubKernletsByRunLevel but sorted descending, so 10, -2, 5 become 10,
   * 5, -2; ties still keep iteration order rather than being reversed.
   */
  protected Kernlet[] orderSubKernletsByDescRunLevel()
  {
    ArrayList list = new ArrayList();
    for (Iterator iterator = iterator(); iterator.hasNext(); ) {
      Object child = iterator.next();
      if ((child instanceof Kernlet)) {
        list.add(child);
      }
    }
    Kernlet[] kernlets = new Kernlet[list.size()];
    list.toArray(kernlets);

    final class DescRunLevelComparator
      implements Comparator
    {
      DescRunLevelComparator()
      {
      }

      public int compare(Object first, Object second)
      {
        int i = ((Kernlet)first).getRunLevel();
        int j = ((Kernlet)second).getRunLevel();

        if (i == j) return 0;
        if (i < j) return 1;
        return -1;
      }
    }

    Arrays.sort(kernlets, new DescRunLevelComparator());
    return kernlets;
  }

  public int getState() {
    return this.state;
  }

  /**
   * Runs without any state check, in this order: the before hook, this kernlet's own handling,
   * every child in ascending run level, then the after hook. Nothing is caught, so an exception at
   * any step skips later children and afterHandleKernletEvent.
   */
  public final void handleKernletEvent(KernletEvent event)
  {
    if (log.isDebugEnabled()) {
      log.debug(new StringBuffer().append("handleKernletEvent() event=").append(event).toString());
    }
    beforeHandleKernletEvent(event);
    doHandleKernletEvent(event);
    sendKernletEventToChildren(event);
    afterHandleKernletEvent(event);
  }

  protected void beforeHandleKernletEvent(KernletEvent event)
  {
  }

  protected void doHandleKernletEvent(KernletEvent event)
  {
  }

  protected void afterHandleKernletEvent(KernletEvent event)
  {
  }

  protected void sendKernletEventToChildren(KernletEvent event)
  {
    Kernlet[] kernlets = orderSubKernletsByRunLevel();
    for (int i = 0; i < kernlets.length; i++) {
      if (log.isDebugEnabled()) {
        log.debug(new StringBuffer().append("sendKernletEventToChildren - child name: ").append(kernlets[i].getName()).toString());
      }

      kernlets[i].handleKernletEvent(event);
    }
  }

  public final void init()
    throws KernletInitException
  {
    if (log.isDebugEnabled()) log.debug(new StringBuffer().append("INIT: ").append(toString()).toString());
    // Only an unknown kernlet initializes; any other state is logged at debug level and ignored,
    // with no exception. If beforeInit throws, state is still 0 and init can be called again.
    if (this.state == 0) {
      try {
        beforeInit();
        this.state = 1;
        doInit();
        initChildren();
        // Reached only when doInit and every child succeeded; after a failure the state stays
        // STATE_INITIALIZING.
        this.state = 2;
      }
      finally
      {
        // Runs on success and failure alike; an exception thrown here replaces one already in
        // flight.
        afterInit();
      }
    }
    else if (log.isDebugEnabled())
      log.debug(new StringBuffer().append("State must be STATE_UNKNOWN, was ").append(KernletUtil.state(this)).append(", name=").append(getName()).toString());
  }

  protected void beforeInit()
    throws KernletInitException
  {
  }

  protected void doInit()
    throws KernletInitException
  {
  }

  protected void afterInit()
    throws KernletInitException
  {
  }

  /**
   * Initializes children in ascending run level. Any Throwable, Errors included, is wrapped in a
   * KernletInitException unless it already is one, then logged. The console line prints only when
   * z.getDevelopmentMode() is false. When childFailedToInit returns false, as it does by default,
   * the exception ends the loop and later children are not initialized.
   */
  protected void initChildren()
    throws KernletInitException
  {
    Kernlet[] kernlets = orderSubKernletsByRunLevel();
    for (int i = 0; i < kernlets.length; i++) {
      log.debug(new StringBuffer().append("initChildren: ").append(kernlets[i].getName()).toString());
      try {
        kernlets[i].init();
      } catch (Throwable t) {
        KernletInitException initException = null;
        if ((t instanceof KernletInitException)) initException = (KernletInitException)t; else {
          initException = new KernletInitException(kernlets[i], t, t.toString());
        }

        log.error(new StringBuffer().append("Kernlet [").append(getName()).append("] ").append("\nFailed to init child [").append(kernlets[i].getName()).append("] ").append("\n").append(initException.getMessage()).toString());

        if (!z.getDevelopmentMode()) {
          System.out.println(new StringBuffer().append("Failed to start: ").append(kernlets[i].getName()).append(". See log for further information").toString());
        }

        if (log.isDebugEnabled()) {
          log.debug(new StringBuffer().append("Kernlet [").append(getName()).append("] ").append("failed to init child [").append(kernlets[i].getName()).append("]").toString(), initException);
        }

        if (!childFailedToInit(kernlets[i], initException))
          throw initException;
      }
    }
  }

  /**
   * Override to return true to tolerate a failed child and go on with the rest.
   */
  protected boolean childFailedToInit(Kernlet kernlet, KernletInitException e)
  {
    return false;
  }
  public final void start() throws KernletStartException {
    if (log.isDebugEnabled()) log.debug(new StringBuffer().append("START: ").append(toString()).toString());
    // Start is allowed from initialized, stopping and stopped, so a stopped kernlet can be
    // restarted; other states only log a warning.
    if ((this.state == 2) || (this.state == 6) || (this.state == 5)) {
      try {
        beforeStart();
        this.state = 3;
        doStart();
        startChildren();
        this.state = 4;
      } finally {
        // Unlike afterInit, afterStart runs only when everything succeeded. On failure the state
        // stays STATE_STARTING, which both stop and destroy accept.
        if (this.state == 4)
          afterStart();
      }
    }
    else
    {
      log.warn(new StringBuffer().append("start(): State must be STATE_INITIALIZED, was ").append(KernletUtil.state(this)).append(", name=").append(getName()).toString());
    }
  }

  protected void beforeStart()
    throws KernletStartException
  {
  }

  protected void doStart()
    throws KernletStartException
  {
  }

  protected void afterStart()
    throws KernletStartException
  {
  }

  /**
   * Catches only Exception, so an Error from a child is logged and rethrown at once without
   * consulting childFailedToStart. Other failures are wrapped, logged and rethrown unless
   * childFailedToStart returns true.
   */
  protected void startChildren() throws KernletStartException {
    Kernlet[] kernlets = orderSubKernletsByRunLevel();
    for (int i = 0; i < kernlets.length; i++) {
      log.debug(new StringBuffer().append("startChildren: ").append(kernlets[i].getName()).toString());
      try {
        kernlets[i].start();
      } catch (Exception e) {
        KernletStartException startException = null;
        if ((e instanceof KernletStartException)) startException = (KernletStartException)e; else {
          startException = new KernletStartException(kernlets[i], e, new StringBuffer().append("Failed to start kernlet, name=").append(kernlets[i].getName()).toString());
        }
        log.error(new StringBuffer().append("Kernlet [").append(getName()).append("] ").append("\nFailed to start child [").append(kernlets[i].getName()).append("] ").append("\n").append(startException.getMessage()).toString(), e);

        if (!z.getDevelopmentMode()) {
          System.out.println(new StringBuffer().append("Failed to start: ").append(kernlets[i].getName()).append(" (").append(startException.getMessage()).append("). See log for further information").toString());
        }

        if (log.isDebugEnabled()) {
          log.debug(new StringBuffer().append("Kernlet [").append(getName()).append("] ").append("failed to start child [").append(kernlets[i].getName()).append("]").toString(), e);
        }

        if (!childFailedToStart(kernlets[i], startException))
          throw startException;
      }
      catch (Error error)
      {
        log.error("Critial Error while starting kernlets", error);
        throw error;
      }
    }
  }

  protected boolean childFailedToStart(Kernlet kernlet, KernletStartException e)
  {
    return false;
  }

  public final void stop() throws KernletStopException {
    if (log.isDebugEnabled()) log.debug(new StringBuffer().append("STOP: ").append(toString()).toString());
    // Only a started or starting kernlet is stopped; other states are ignored with a debug log.
    if ((this.state == 4) || (this.state == 3)) {
      try {
        beforeStop();
        this.state = 5;
        // Children stop before doStop, the reverse of start, where doStart runs before the
        // children start; afterStop still runs if either fails.
        stopChildren();
        doStop();
        this.state = 6;
      } finally {
        afterStop();
      }
    }
    else if (log.isDebugEnabled()) {
      log.debug(new StringBuffer().append("Stop(): State must be STATE_STARTED, was ").append(KernletUtil.state(this)).append(", name=").append(this.name).toString());
    }
  }

  protected void beforeStop() throws KernletStopException
  {
  }

  protected void doStop() throws KernletStopException
  {
  }

  protected void afterStop() throws KernletStopException
  {
  }

  /**
   * Stops children in descending run level, so those started last stop first. Any Throwable from a
   * child is wrapped and rethrown unless childFailedToStop returns true.
   */
  protected void stopChildren() throws KernletStopException {
    Kernlet[] kernlets = orderSubKernletsByDescRunLevel();
    for (int i = 0; i < kernlets.length; i++) {
      try {
        kernlets[i].stop();
      } catch (Throwable t) {
        KernletStopException stopException = null;
        if ((t instanceof KernletStopException)) stopException = (KernletStopException)t; else {
          stopException = new KernletStopException(kernlets[i], t, t.toString());
        }
        log.error(new StringBuffer().append("Kernlet [").append(getName()).append("] ").append("failed to stop child [").append(kernlets[i].getName()).append("]").toString(), stopException);

        if (!childFailedToStop(kernlets[i], stopException))
          throw stopException;
      }
    }
  }

  protected boolean childFailedToStop(Kernlet kernlet, KernletStopException e)
  {
    return false;
  }

  public final void destroy()
    throws KernletDestroyException
  {
    if (log.isDebugEnabled()) log.debug(new StringBuffer().append("DESTROY: ").append(toString()).toString());
    // Destroy accepts stopped, initialized, starting and stopping, but not started, so a running
    // kernlet must be stopped first. Unknown or already destroyed kernlets are ignored with a
    // debug log.
    if ((this.state == 6) || (this.state == 2) || (this.state == 3) || (this.state == 5)) {
      try {
        beforeDestroy();
        this.state = 7;
        // Children are destroyed in descending run level before doDestroy; afterDestroy runs in
        // the finally even on failure.
        destroyChildren();
        doDestroy();
        this.state = 8;
      } finally {
        afterDestroy();
      }
    }
    else if (log.isDebugEnabled()) {
      log.debug(new StringBuffer().append("destroy: State must be STATE_STOPPED or STATE_INITIALIZED, was ").append(KernletUtil.state(this)).append(", name=").append(getName()).toString());
    }
  }

  /**
   * Same failure handling as stopChildren, with childFailedToDestroy deciding whether to continue.
   */
  protected void destroyChildren()
    throws KernletDestroyException
  {
    Kernlet[] kernlets = orderSubKernletsByDescRunLevel();
    for (int i = 0; i < kernlets.length; i++) {
      try {
        kernlets[i].destroy();
      } catch (Throwable t) {
        KernletDestroyException destroyException = null;
        if ((t instanceof KernletDestroyException)) destroyException = (KernletDestroyException)t; else {
          destroyException = new KernletDestroyException(kernlets[i], t, t.toString());
        }
        log.error(new StringBuffer().append("Kernlet [").append(getName()).append("] ").append("failed to detroy child [").append(kernlets[i].getName()).append("]").toString(), destroyException);

        if (!childFailedToDestroy(kernlets[i], destroyException))
          throw destroyException;
      }
    }
  }

  protected boolean childFailedToDestroy(Kernlet kernlet, KernletDestroyException e)
  {
    return false;
  }

  protected void beforeDestroy()
    throws KernletDestroyException
  {
  }

  protected void doDestroy()
    throws KernletDestroyException
  {
  }

  protected void afterDestroy()
    throws KernletDestroyException
  {
  }

  /**
   * Forwards the revoked service class to the overridable hook, which does nothing by default.
   */
  public void serviceRevoked(BeanContextServiceRevokedEvent event) {
    serviceRevoked(event.getServiceClass());
  }

  protected void serviceRevoked(Class serviceClass)
  {
  }

  /**
   * Appears in every lifecycle debug line, adding name and run level to the superclass text.
   */
  public String toString() {
    return new StringBuffer().append(super.toString()).append(": name=").append(getName()).append(", runLevel=").append(this.runlevel).toString();
  }
}
