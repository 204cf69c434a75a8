package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.db;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that creates a group in the security realm.
 */
public class RealmAddgroupCommandImpl extends AbstractRealmCommandImpl
				      implements db {

  protected String group;

  /**
   * Executes the task.  This creates the group.
   */
  public void execute() throws Exception {
      Management management = getManagementEJB();
      ObjectName secMgr = getJmxName(getDomainName(), getServerName());
      // The single-element signature array must stay in step with the arguments array, since the
      // operation is looked up by name and parameter types.
      Object [] arguments = { getGroup() };
      management.invoke(secMgr, "createGroup", arguments,
      		new String [] {String.class.getName()});
  }

  /** Validate the configuration set. */
  public boolean validate() {
    // The group is checked before the inherited checks, so a missing group is reported first and
    // stops validation.
    if (getGroup() == null || getGroup().length() == 0) {
      commandLog.error("Group not specified");
      return false;
    }

    return super.validate();
  }

  /** Returns the group to create. */
  public String getGroup() {
    return group;
  }

  /** Sets the group to create. */
  public void setGroup(String group) {
    this.group = group;
  }
}
