/*
 * Deletes a named thread pool from a server. It calls the remove operation with no arguments on
 * the same ObjectName form that the change command builds. validate requires the domain, server
 * and pool name, because all three make up that ObjectName.
 */
package com.obnefen.eas.toolcommands.threadpool;

import com.obnefen.eas.api.l.Lb;
import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

public class ThreadPoolRemoveCommandImpl extends AbstractToolCommand implements Lb {

  protected String name;

  @Override
public void execute() throws Exception {
    final ObjectName threadpooloObject = new ObjectName(getDomainName() + ":j2eeType=ThreadPool,ThreadPoolResource=ThreadPool,name=" + getName() + ",J2EEServer=" + getServerName());

    // The empty argument and signature arrays select the remove operation that takes no
    // parameters.
    getManagementEJB().invoke(threadpooloObject, "remove", new Object[]{}, new String[]{});
  }

  @Override
public boolean validate() {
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

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

}
