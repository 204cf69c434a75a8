package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.gb;

import java.util.Map;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that changes the settings of an existing security realm.
 */
public class RealmChangeCommandImpl extends RealmCreateCommandImpl
				      implements gb {
  /**
   * Executes this task.  Change some of the properties of this
   * deployment's security realm.
   */
  public void execute() throws Exception {
    // The realm is addressed directly by its name here, not through setRealm and getJmxName as the
    // other commands do.
    ObjectName srName = new ObjectName(getDomainName() +
					":j2eeType=SecurityRealm," +
					"SecurityResource=Security," +
					"name=" + getRealmName() +
					",J2EEServer=" + getServerName());

    // Each setting is changed only when it is non-null, so unset options leave the realm as it is.
    if (getRealmClass() != null) {
      Management management = getManagementEJB();
     
      Object [] arguments = { getRealmClass() };
      management.invoke(srName, "setRealmClass", arguments,
      		                new String [] { String.class.getName() });
    }
    // getPropertyMap never returns null, so setExtraPrefs is always invoked, with an empty map
    // when no properties were given.
    if (getPropertyMap() != null) {
      Management management = getManagementEJB();
     
      Object [] arguments = { getPropertyMap() };
      management.invoke(srName, "setExtraPrefs", arguments,
      		                new String [] { Map.class.getName() });
    }
    // getDescription returns "" rather than null, so the description is always sent and is cleared
    // when none was set.
    if (getDescription() != null) {
      Management management = getManagementEJB();
     
      Object [] arguments = { getDescription() };
      management.invoke(srName, "setDescription", arguments,
      		                new String [] { String.class.getName() });
    }
  }

  /**
   * Validates the configuration set.
   *
   * @return true if the realm name has been set, false if not.
   */
  public boolean validate() {
    // Only the realm name is required; unlike the create command the realm class may be left out,
    // and the inherited checks are not run.
    if (getRealmName() == null || getRealmName().length() == 0) {
      commandLog.error("Name not specified");
      return false;
    }
    return true;
  }
}
