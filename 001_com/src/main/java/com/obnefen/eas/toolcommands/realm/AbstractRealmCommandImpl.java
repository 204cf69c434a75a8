package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.toolcommands.AbstractToolCommand;

import javax.management.ObjectName;

/**
 * Base of the realm commands: the security realm they work on (the domain's "default" realm
 * unless one is set) and lookups of its principals through the realm's management bean.
 */
public abstract class AbstractRealmCommandImpl extends AbstractToolCommand {

  /** The realm every domain is created with. */
  public static final String DEFAULT_REALM = "default";

  protected String realm;

  public void setRealm(String realm) {
    this.realm = realm;
  }

  /** Returns the realm set, or the default realm when none is. */
  public String getRealm() {
    return (realm == null || realm.length() == 0) ? DEFAULT_REALM : realm;
  }

  /**
   * The management name of the realm on the given server, e.g.
   * "dom:j2eeType=SecurityRealm,SecurityResource=Security,name=default,J2EEServer=server".
   */
  protected ObjectName getJmxName(String domainName, String serverName) throws Exception {
    return new ObjectName(domainName + ":j2eeType=SecurityRealm," +
                          "SecurityResource=Security," +
                          "name=" + getRealm() +
                          ",J2EEServer=" + serverName);
  }

  /** Returns the principal of the user, or null when the realm has no such user. */
  protected String getUserPrincipal(String user, String domainName, String serverName)
    throws Exception {
    return (String) getManagementEJB().invoke(getJmxName(domainName, serverName),
                                             "getUserPrincipal", new Object [] { user },
                                             new String [] { String.class.getName() });
  }

  /** Returns the principal of the group, or null when the realm has no such group. */
  protected String getGroupPrincipal(String group, String domainName, String serverName)
    throws Exception {
    return (String) getManagementEJB().invoke(getJmxName(domainName, serverName),
                                             "getGroupPrincipal", new Object [] { group },
                                             new String [] { String.class.getName() });
  }

  /** Returns the groups the principal is a member of. */
  protected String [] listPrincipal(String principal, String domainName, String serverName)
    throws Exception {
    return (String []) getManagementEJB().invoke(getJmxName(domainName, serverName),
                                                "getGroups", new Object [] { principal },
                                                new String [] { String.class.getName() });
  }

  /**
   * Returns the members of the group; a group the realm does not know is logged and has none.
   */
  protected String [] getMembers(String group, String domainName, String serverName)
    throws Exception {
    String principal = getGroupPrincipal(group, domainName, serverName);
    if (principal == null) {
      commandLog.error("No such group: \"" + group + "\"");
      return new String [0];
    }
    return (String []) getManagementEJB().invoke(getJmxName(domainName, serverName),
                                                "getMembers", new Object [] { principal },
                                                new String [] { String.class.getName() });
  }

  /** The domain and the server must be known to address the realm. */
  public boolean validate() {
    if (getDomainName() == null || getDomainName().length() == 0) {
      commandLog.error("No domain specified");
      return false;
    }
    if (getServerName() == null || getServerName().length() == 0) {
      commandLog.error("No server specified");
      return false;
    }
    return true;
  }
}
