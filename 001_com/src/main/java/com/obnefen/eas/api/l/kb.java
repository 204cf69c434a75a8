package com.obnefen.eas.api.l;

/**
 * The realm and the user work together here; returnGroupList reports principals and groups for
 * that realm.
 */
public interface kb extends b {

	/**
	 * Get the current user.
	 *
	 * @return String with the current user.
	 */
	public String getUser();


	/**
	 * Sets a user to be added to a group.
	 *
	 * @param user
	 */
	public void setUser(String user);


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
	 * Returns the realm value that setRealm takes.
	 */
	public String getRealm();
}
