/*
 * Declares string get/set pairs for a name, a type, a path and a password, and boolean pairs for a
 * trust store flag and a local flag.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface yb extends b {

	public void setName(String name);


	public String getName();


	public void setType(String type);


	public String getType();


	public void setPath(String node);


	public String getPath();


	public void setTrustStore(boolean ts);


	public boolean isTrustStore();


	public void setPassword(String password);


	public String getPassword();


	public void setLocal(boolean local);


	public boolean isLocal();
}
