package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.ib;
import com.obnefen.eas.api.l.z;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that lists the user principals of the security realm.
 */
public class RealmListCommandImpl extends AbstractRealmCommandImpl
				      implements ib {

  protected z [] principalList;

  /**
   * Executes the task.  This lists the user principals of the realm
   * together with the groups of each.
   */
  public void execute() throws Exception {
	Management management = getManagementEJB();
	ObjectName secMgr = getJmxName(getDomainName(), getServerName());
        String [] principals = (String []) management.invoke(secMgr,
					  "getUserPrincipals",
					  new Object [] { },
					  new String [] { });
	// The result array has one entry per principal, in the order the server returned them.
	principalList = new z[principals.length];
	for (int i = 0; i < principals.length; i++) {
		// Each principal's groups are looked up separately, so this makes one extra server call
		// per principal.
		String [] groups = listPrincipal(principals[i],
						    		getDomainName(), getServerName());
		principalList[i] = new z();
		principalList[i].setPrincipalName(principals[i]);
		principalList[i].setGroups(groups);
	}
  }

  /** Returns the principals known in the security realm for this
   *  deployment, each with its groups.
   */
  public z [] returnPrincipalList() {
    return principalList;
  }
}
