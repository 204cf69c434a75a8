package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.ob;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that changes the password of a user in the security realm.
 */
public class RealmUpdateuserCommandImpl extends AbstractRealmCommandImpl
				      implements ob {

  protected String realmUser;
  protected String realmPassword;

  /**
   * Executes the task.  This sets the password of an existing user.
   */
  public void execute() throws Exception {
	String principal = getUserPrincipal(getRealmUser(), getDomainName(),
						getServerName());
	// An unknown user is only logged and the password is left unchanged.
	if (principal == null) {
	    commandLog.error("No such user: \"" + getRealmUser() + "\"");
	} else {
	      Management management = getManagementEJB();
	      ObjectName secMgr = getJmxName(getDomainName(), getServerName());
	      // The resolved principal comes first and the new password second, matching the
	      // two-String signature.
	      Object [] arguments = { principal, getRealmPassword() };
	      management.invoke(secMgr, "setPassword", arguments,
	      		new String [] {String.class.getName(), String.class.getName()});
	}
  }

  /** Validate the configuration set. */
  public boolean validate() {
    if (getRealmUser() == null || getRealmUser().length() == 0) {
      commandLog.error("Realm user not specified");
      return false;
    }

    // An empty password is rejected, so a password is never set to an empty string.
    if (getRealmPassword() == null || getRealmPassword().length() == 0) {
      commandLog.error("Realm password not specified");
      return false;
    }
    return super.validate();
  }

  /** Returns the new password of the user to update. */
  public String getRealmPassword() {
    return realmPassword;
  }

  /** Returns the user to update. */
  public String getRealmUser() {
    return realmUser;
  }

  /** Sets the new password of the user to update. */
  public void setRealmPassword(String realmPassword) {
    this.realmPassword = realmPassword;
  }

  /** Sets the user to update. */
  public void setRealmUser(String realmUser) {
    this.realmUser = realmUser;
  }
}
