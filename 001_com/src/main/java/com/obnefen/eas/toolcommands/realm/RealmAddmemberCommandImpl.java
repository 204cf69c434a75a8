package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.eb;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that adds a user to a group in the security realm.
 */
public class RealmAddmemberCommandImpl extends AbstractRealmCommandImpl
				       implements eb {

  protected String group;
  protected String user;

  /**
   * Executes the task.  This adds the user to the group.
   */
  public void execute() throws Exception {
    // The user name is resolved to a principal first; only the principal, not the raw name, is
    // passed to the realm.
    String principal = getUserPrincipal(getUser(), getDomainName(),
						getServerName());
    // An unknown user is only logged, so execute returns normally and no member is added.
    if (principal == null) {
      commandLog.error("No such user: \"" + getUser() + "\"");
    } else {
      Management management = getManagementEJB();
      ObjectName secMgr = getJmxName(getDomainName(), getServerName());
      // The group goes first and the resolved principal second, matching the two-String signature
      // passed with it.
      Object [] arguments = { getGroup(), principal };
      management.invoke(secMgr, "addMember", arguments,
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

  /** Returns the group that the user will be added to */
  public String getGroup() {
    return group;
  }

  /** Returns the user to add to the group */
  public String getUser() {
    return user;
  }

  /** Sets the group that the user will be added to. */
  public void setGroup(String group) {
    this.group = group;
  }

  /** Sets the user to add to the group. */
  public void setUser(String user) {
    this.user = user;
  }
}
