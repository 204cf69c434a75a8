package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.fb;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that creates a user in the security realm.
 */
public class RealmAdduserCommandImpl extends AbstractRealmCommandImpl
				      implements fb {

  protected String realmUser;
  protected String realmPassword;

  /**
   * Executes the task.  This creates the user with the given password.
   */
  public void execute() throws Exception {
      Management management = getManagementEJB();
      ObjectName secMgr = getJmxName(getDomainName(), getServerName());
      // The user name and the password go in this order, matching the two-String signature below.
      Object [] arguments = { getRealmUser(), getRealmPassword() };
      management.invoke(secMgr, "createUser", arguments,
      		new String [] {String.class.getName(), String.class.getName()});
  }

  /** Validate the configuration set. */
  public boolean validate() {
    if (getRealmUser() == null || getRealmUser().length() == 0) {
      commandLog.error("Realm user not specified");
      return false;
    }

    // An empty password is rejected as well as a missing one, so a user is never created without a
    // password.
    if (getRealmPassword() == null || getRealmPassword().length() == 0) {
      commandLog.error("Realm password not specified");
      return false;
    }
    return super.validate();
  }

  /** Returns the password of the user to create. */
  public String getRealmPassword() {
    return realmPassword;
  }

  /** Returns the user to create. */
  public String getRealmUser() {
    return realmUser;
  }

  /** Sets the password of the user to create. */
  public void setRealmPassword(String realmPassword) {
    this.realmPassword = realmPassword;
  }

  /** Sets the user to create. */
  public void setRealmUser(String realmUser) {
    this.realmUser = realmUser;
  }
}
