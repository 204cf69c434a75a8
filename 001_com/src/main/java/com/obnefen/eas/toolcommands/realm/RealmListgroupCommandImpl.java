package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.jb;
import com.obnefen.eas.api.l.z;

/**
 * Command that lists the members of a group in the security realm.
 */
public class RealmListgroupCommandImpl extends AbstractRealmCommandImpl
				      implements jb {

  protected String group;
  protected z groupList;

  /**
   * This lists the members of the group that is specified.
   */
  public void execute() throws Exception {
    // The member list is stored in the groups field of a z whose name is the group
    // itself.
    String [] members = getMembers(getGroup(), getDomainName(), getServerName());
    groupList = new z();
    groupList.setPrincipalName(getGroup());
    groupList.setGroups(members);
   }

  /** Validate the configuration set. */
  public boolean validate() {
    // A missing or empty group stops validation before the inherited checks run.
    if (getGroup() == null || getGroup().length() == 0) {
      commandLog.error("Group not specified");
      return false;
    }

    return super.validate();
  }

  /** Returns the group to list the members for. */
  public String getGroup() {
    return group;
  }

  /** Sets the group to list the members for. */
  public void setGroup(String group) {
    this.group = group;
  }

  /** Returns the list of group members */
  public z returnGroupList() {
    return groupList;
  }

}
