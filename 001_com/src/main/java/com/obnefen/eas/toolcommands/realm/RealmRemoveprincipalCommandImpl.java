package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.nb;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that removes a user or group principal from the security realm.
 */
public class RealmRemoveprincipalCommandImpl extends AbstractRealmCommandImpl
				      implements nb {

  protected String user;

  /**
   * Executes the task.  This removes the user principal, or the group
   * principal of that name if there is no such user.
   */
  public void execute() throws Exception {
    String principal = getUserPrincipal(getUser(), getDomainName(),
						getServerName());
    // When no user has this name, the same name is tried as a group, so a user always wins over a
    // group of the same name.
    if (principal == null) {
      principal = getGroupPrincipal(getUser(), getDomainName(),
						getServerName());
    }

    // Only when neither a user nor a group is found is the error logged; execute still returns
    // normally.
    if (principal == null) {
      commandLog.error("No such user or group: \"" + getUser() + "\"");
    } else {
      Management management = getManagementEJB();
      ObjectName secMgr = getJmxName(getDomainName(), getServerName());
      Object [] arguments = { principal };
      management.invoke(secMgr, "removePrincipal", arguments,
      		new String [] {String.class.getName()});
    }
  }

  /** Validate the configuration set. */
  public boolean validate() {
    // The "user" field holds either a user or a group name, as execute tries both.
    if (getUser() == null || getUser().length() == 0) {
      commandLog.error("User not specified");
      return false;
    }

    return super.validate();
  }

  /** Returns the user to remove */
  public String getUser() {
    return user;
  }

  /** Sets the user to remove. */
  public void setUser(String user) {
    this.user = user;
  }
}
