package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.kb;
import com.obnefen.eas.api.l.z;

/**
 * Command that lists the groups of a user in the security realm.
 */
public class RealmListuserCommandImpl extends AbstractRealmCommandImpl
				      implements kb {

  protected String user;
  protected z groupList;

  /**
   * This lists the groups of the user that is specified.
   */
  public void execute() throws Exception {
    String principal = getUserPrincipal(getUser(), getDomainName(),
						getServerName());
    // An unknown user is only logged, and groupList keeps its earlier value, which is null if
    // execute never succeeded.
    if (principal == null) {
      commandLog.error("No such user: \"" + getUser() + "\"");
    } else {
      String [] groups = listPrincipal(principal, getDomainName(),
					getServerName());
      groupList = new z();
      // The resolved principal is recorded, not the user name that was given.
      groupList.setPrincipalName(principal);
      groupList.setGroups(groups);
    }
  }

  /** Validate the configuration set. */
  public boolean validate() {
    if (getUser() == null || getUser().length() == 0) {
      commandLog.error("User not specified");
      return false;
    }
    return super.validate();
  }

  /** Returns the user to list the groups for. */
  public String getUser() {
    return user;
  }

  /** Sets the user to list the groups for. */
  public void setUser(String user) {
    this.user = user;
  }

  /** Returns the user together with its groups */
  public z returnGroupList() {
    return groupList;
  }

}
