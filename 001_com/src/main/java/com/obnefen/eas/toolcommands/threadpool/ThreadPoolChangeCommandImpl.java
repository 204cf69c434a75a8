/*
 * Changes an existing thread pool on a server by calling its management bean through the
 * management EJB. Callers set the pool name, optional description and maximum thread count through
 * the setters. validate checks the domain, server and pool name, and execute joins those three
 * values into the pool's ObjectName. Each property is set by its own remote invoke, so the
 * description may already be changed when the thread count call fails.
 */
package com.obnefen.eas.toolcommands.threadpool;

import com.obnefen.eas.api.l.Jb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class ThreadPoolChangeCommandImpl extends AbstractToolCommand implements Jb {

  /**
   * The value -1 skips the update, but the field starts at 0 when the setter is never called, and
   * 0 is then sent as the new count.
   */
  protected int maxThreadCount;
  protected String name;
  protected String description;

  @Override
public void execute() throws Exception {
    // For domain "d", server "s" and name "pool1" this gives
    // "d:j2eeType=ThreadPool,ThreadPoolResource=ThreadPool,name=pool1,J2EEServer=s"; a comma or
    // equals sign in any of the values makes ObjectName throw MalformedObjectNameException.
    final ObjectName threadpooloObject = new ObjectName(getDomainName() + ":j2eeType=ThreadPool,ThreadPoolResource=ThreadPool,name=" + getName() + ",J2EEServer=" + getServerName());

    // Only null skips the call, so an empty string is still sent as the description.
    if(getDescription() != null)
      getManagementEJB().invoke(threadpooloObject, "setDescription", new Object[]{getDescription()}, new String[]{java.lang.String.class.getName()});

    // -1 leaves the max thread count unchanged
    if(getMaxThreadCount() != -1)
      getManagementEJB().invoke(threadpooloObject, "setMaxThreadCount", new Object[]{new Integer(getMaxThreadCount())}, new String[]{Integer.TYPE.getName()});
  }

  @Override
public boolean validate() {
    // The checks run in order and stop at the first missing value, so only that one is logged; the
    // description and thread count are optional.
    if(getDomainName() == null || getDomainName().length() == 0) {
      commandLog.error("Domain name not specified");
      return false;
    }
    if(getServerName() == null || getServerName().length() == 0) {
      commandLog.error("Server name not specified");
      return false;
    }
    if(getName() == null || getName().length() == 0) {
      commandLog.error("Name not specified");
      return false;
    }
    return true;
  }

  public int getMaxThreadCount() {
    return maxThreadCount;
  }

  public void setMaxThreadCount(int maxThreadCount) {
    this.maxThreadCount = maxThreadCount;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

}
