package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.mb;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that removes a user from a group in the security realm.
 */
public class RealmRemovememberCommandImpl extends AbstractRealmCommandImpl
				       implements mb {

  protected String group;
  protected String user;

  /**
   * Executes the task.  This removes the user from the group.
   */
  public void execute() throws Exception {
    String principal = getUserPrincipal(getUser(), getDomainName(),
						getServerName());
    // An unknown user is only logged; execute returns normally without removing anything.
    if (principal == null) {
      commandLog.error("No such user: \"" + getUser() + "\"");
    } else {
      Management management = getManagementEJB();
      ObjectName secMgr = getJmxName(getDomainName(), getServerName());
      // The group goes first and the resolved principal second, matching the two-String signature
      // below.
      Object [] arguments = { getGroup(), principal };
      management.invoke(secMgr, "removeMember", arguments,
      		new String [] {String.class.getName(), String.class.getName()});
    }
  }

  /** Validate the configuration set. */
  public boolean validate() {
    // The user is checked before the group, so when both are missing only the user error is
    // logged.
    if (getUser() == null || getUser().length() == 0) {
      commandLog.error("User not specified");
      return false;
    }
    if (getGroup() == null || getGroup().length() == 0) {
      commandLog.error("Group not specified");
      return false;
    }

    return super.validate();
  }

  /** Returns the group to remove the user from. */
  public String getGroup() {
    return group;
  }

  /** Returns the user to remove */
  public String getUser() {
    return user;
  }

  /** Sets the group to remove the user from. */
  public void setGroup(String group) {
    this.group = group;
  }

  /** Sets the user to remove. */
  public void setUser(String user) {
    this.user = user;
  }
}
