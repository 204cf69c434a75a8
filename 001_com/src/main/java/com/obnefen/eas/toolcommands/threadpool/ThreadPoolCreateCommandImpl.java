/*
 * Creates a new thread pool by calling the createThreadPool operation on one management bean per
 * server. The pool name, description and maximum thread count go to that operation as arguments.
 * Unlike the change and remove commands, the pool name is not part of the ObjectName. validate
 * requires the domain, server and pool name.
 */
package com.obnefen.eas.toolcommands.threadpool;

import com.obnefen.eas.api.l.Kb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class ThreadPoolCreateCommandImpl extends AbstractToolCommand implements Kb {

  protected int maxThreadCount;
  protected String name;
  protected String description;

  @Override
public void execute() throws Exception {
    // For domain "d" and server "s" this gives
    // "d:name=ThreadPool,j2eeType=ThreadPoolResource,J2EEServer=s", whatever the pool name is.
    final ObjectName threadpooloObject = new ObjectName(getDomainName() + ":name=ThreadPool,j2eeType=ThreadPoolResource" + ",J2EEServer=" + getServerName());

    // The signature array matches the arguments by position, and Integer.TYPE.getName() is "int",
    // so the operation is looked up with a primitive int parameter. A null description is passed
    // on as it is, and an unset count is sent as 0.
    getManagementEJB().invoke(threadpooloObject, "createThreadPool", new Object[]{getName(), getDescription(), new Integer(getMaxThreadCount())}, new String[]{java.lang.String.class.getName(), java.lang.String.class.getName(), Integer.TYPE.getName()});
  }

  @Override
public boolean validate() {
    // Only the three ObjectName and identity values are checked; the description and thread count
    // are not.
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

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

}
