package com.obnefen.eas.api.l;

/**
 * Each z in the returned array pairs one principal of the selected realm with its groups, so the
 * realm is chosen with setRealm first.
 */
public interface ib extends b {

	/**
	 * Return list with principals for this realm with corresponsing assigned groups.
	 * 
	 * @return a {@link z[]} array with users and groups.
	 */
	public z[] returnPrincipalList();
	
	
	/**
	 * Set the realm to be inspected.
	 * 
	 * @param realm
	 */
	public void setRealm(String realm);
	
	
	public String getRealm();
}
