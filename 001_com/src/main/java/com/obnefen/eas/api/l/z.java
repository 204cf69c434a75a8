package com.obnefen.eas.api.l;

/**
 * Return object for list of principals with their groups.
 * 
 */
public class z {

	/**
	 * Both fields stay null until their setters run, because no constructor sets them.
	 */
	protected String principalName;
	protected String[] groups;


	public String[] getGroups() {
		return groups;
	}


	public String getPrincipalName() {
		return principalName;
	}


	/**
	 * The array is stored as given, so a caller who changes it afterwards also changes what
	 * getGroups returns.
	 */
	public void setGroups(String[] groups) {
		this.groups = groups;
	}


	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}


}
