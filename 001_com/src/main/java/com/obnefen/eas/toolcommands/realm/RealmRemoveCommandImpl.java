package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.lb;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that removes a security realm.
 */
public class RealmRemoveCommandImpl extends AbstractRealmCommandImpl
				    implements lb {

  protected String realmName;

  /**
   * Executes the task.  This removes the named security realm.
   */
  public void execute() throws Exception {
    // The realm name must be set before getJmxName so the remove call addresses this realm rather
    // than the security manager.
    setRealm(getRealmName());
    Management management = getManagementEJB();

    ObjectName dynRealm = getJmxName(getDomainName(), getServerName());
    management.invoke(dynRealm, "remove", new Object [0], new String [0]);
  }

  /** Validate the configuration set. */
  public boolean validate() {
    // A missing name is reported before the inherited checks run.
    if (getRealmName() == null || getRealmName().length() == 0) {
      commandLog.error("Realm name not specified");
      return false;
    }

    return super.validate();
  }

  /** Returns the name of the  security realm to delete. */
  public String getRealmName() {
    return realmName;
  }


  /** Sets the name of the security realm to delete. */
  public void setRealmName(String realmName) {
    this.realmName = realmName;
  }
}
