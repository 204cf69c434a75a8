/*
 * Declares string get/set pairs for a name, a keystore name and a keystore password.
 */
package com.obnefen.eas.api.l;

public interface zb extends b {

	public String getName();


	public void setName(String name);


	public String getKeyStoreName();


	public void setKeyStoreName(String keyStoreName);


	public String getKeyStorePassword();


	public void setKeyStorePassword(String keystorePassword);
}
