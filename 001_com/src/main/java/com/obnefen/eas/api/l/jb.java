package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface jb extends b {

	/**
	 * Get the current context group that is set.
	 * 
	 * @return String with the current context group.
	 */
	public String getGroup();
	
	
	/**
	 * Sets a context group for the management call.
	 * 
	 * @param group
	 */
	public void setGroup(String group);
	
	
	/**
	 * Return principals and groups for the realm.
	 * 
	 * @return a {@link z} with users and groups.
	 */
	public z returnGroupList();
	
	
	/**
	 * Set the realm to be inspected.
	 * 
	 * @param realm
	 */
	public void setRealm(String realm);
	
	
	/**
	 * Same realm pairing as in the other realm-scoped interfaces; returnGroupList reads the realm
	 * set here.
	 */
	public String getRealm();
}
