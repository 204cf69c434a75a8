package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.RealmListgroupCommand;
import com.obnefen.eas.api.l.RealmPrincipal;

/**
 * Command that lists the members of a group in the security realm.
 */
public class RealmListgroupCommandImpl extends AbstractRealmCommandImpl
				      implements RealmListgroupCommand {

  protected String group;
  protected RealmPrincipal groupList;

  /**
   * This lists the members of the group that is specified.
   */
  public void execute() throws Exception {
    // The member list is stored in the groups field of a RealmPrincipal whose name is the group
    // itself.
    String [] members = getMembers(getGroup(), getDomainName(), getServerName());
    groupList = new RealmPrincipal();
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
  public RealmPrincipal returnGroupList() {
    return groupList;
  }

}
