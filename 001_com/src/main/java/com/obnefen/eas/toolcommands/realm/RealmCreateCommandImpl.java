package com.obnefen.eas.toolcommands.realm;

import com.obnefen.eas.api.l.hb;

import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;
import javax.management.j2ee.Management;

/**
 * Command that creates a new security realm.
 */
public class RealmCreateCommandImpl extends AbstractRealmCommandImpl
				    implements hb {

  protected String realmName;
  protected String realmClass;
  protected String realmProperties;
  protected Map extraPrefs;
  protected String description;

  /**
   * Executes the task.  This creates the security realm and applies
   * its properties, if any.
   */
  public void execute() throws Exception {
  	// This names the security manager that creates realms; the new realm itself is addressed later
  	// through getJmxName.
  	String securityObjectName = getDomainName() + ":J2EEServer=" +
				    getServerName() + ",j2eeType=SecurityResource,name=Security";
  	Management management = getManagementEJB();
	ObjectName secMgr = new ObjectName(securityObjectName);
  	// getDescription never returns null, so an unset description reaches the server as "".
  	Object [] arguments = { getRealmName(), getDescription(), getRealmClass() };
	management.invoke(secMgr, "createSecurityRealm", arguments,
	  		new String [] {String.class.getName(), String.class.getName(),
				String.class.getName()});

	// Set the realm properties and reload the realm if the property
	// map is not empty.
       	Map properties = getPropertyMap();

       // getPropertyMap never returns null, so size() is safe; with no properties the realm is
       // created without setting prefs or reloading.
       if (properties.size() != 0) {
	  // The realm name must be set before getJmxName, which then addresses the new realm rather
	  // than the security manager.
	  setRealm(getRealmName());
	  management = getManagementEJB();
	
	  ObjectName dynRealm = getJmxName(getDomainName(), getServerName());
	
	  arguments = new Object [] { properties };
	
	  management.invoke(dynRealm, "setExtraPrefs", arguments,
	                          new String [] { Map.class.getName() });
	  	
	
	  management = getManagementEJB();
	  dynRealm = getJmxName(getDomainName(), getServerName());
	
  	  // The realm is reloaded after its prefs are set so it runs with the new properties.
  	  management.invoke(dynRealm, "reload", new Object [] {}, new String [] {});
	}
	
   }

  /**
   * Return property name-value map, processed from the string "realmProperties"
   * or from explicitly supplied name-value map, if not null.
   */
  protected Map getPropertyMap() {
    Map realmProps = new HashMap();
    // A non-empty explicit map wins outright and is returned as is, not copied; realmProperties is
    // then ignored.
    if (extraPrefs != null && extraPrefs.size() != 0) {
       realmProps = extraPrefs;
    } else if (getRealmProperties() != null) {
	// The string is expected in the form "[a=1][b=2]"; splitting on "][" gives "[a=1" and "b=2]",
	// and the outer brackets are then trimmed.
	String [] properties = getRealmProperties().split("\\]\\[");
	// The first character is dropped whether or not it is "[", so a string without brackets loses
	// its first character.
	properties[0] = properties[0].substring(1);
	properties[properties.length - 1] = properties[properties.length - 1].
		substring(0, properties[properties.length - 1].length() - 1);
	for (int i = 0; i < properties.length; i++) {
	  	// Only the first "=" splits, so "url=x=y" maps "url" to "x=y"; entries with no "=" are
	  	// skipped.
	  	int split = properties[i].indexOf("=");
	 	if (split != -1) {
	    	  realmProps.put(properties[i].substring(0, split),
		    	properties[i].substring(split + 1));
	 	}
       }
    }
    return realmProps;
  }

  /** Validate the configuration set. */
  public boolean validate() {
    if (getRealmName() == null || getRealmName().length() == 0) {
      commandLog.error("Realm name not specified");
      return false;
    }
    if (getRealmClass() == null || getRealmClass().length() == 0) {
      commandLog.error("Realm class not specified");
      return false;
    }

    return super.validate();
  }

  /** Returns the name of the  security realm to create. */
  public String getRealmName() {
    return realmName;
  }

  /** Returns the Java class that the security realm will employ when
   *  making security decisions.
   */
  public String getRealmClass() {
    return realmClass;
  }

  /** Returns the properties contained for that particular security realm. */
  public String getRealmProperties() {
    return realmProperties;
  }

  /** Sets the name of the  security realm to create. */
  public void setRealmName(String realmName) {
    this.realmName = realmName;
  }

  /** Sets the Java class that the security realm will employ when
   *  making security decisions.
   */
  public void setRealmClass(String realmClass) {
    this.realmClass = realmClass;
  }

  /** Sets the properties contained for that particular security realm. */
  public void setRealmProperties(String realmProperties) {
    this.realmProperties = realmProperties;
  }

  /** Returns the Map of properties to be set for this realm. */
  public Map getExtraPrefs()
  {
    return this.extraPrefs;
  }

  /** Sets the Map of properties to be set for this realm.
   * If extraPrefs is not null or empty, it will overwrite the
   * properties set via realmProperties */
  public void setExtraPrefs(java.util.Map extraPrefs)
  {
    this.extraPrefs = extraPrefs;
  }
  
    /** Returns the description */
  public String getDescription()
  {
    if (description != null) {
    	return description;
    }
 
    return "";
 }

  /** Sets the description. */
  public void setDescription(String description)
  {
    this.description = description;
  }
}
