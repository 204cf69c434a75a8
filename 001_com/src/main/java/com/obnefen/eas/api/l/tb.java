/*
 * Declares boolean get/set pairs for debug, devel and profile, plus a node string; redir can be
 * set but has no getter to read it back.
 */
package com.obnefen.eas.api.l;

/**
 * @exclude
 */
public interface tb extends b {

	public boolean isDebug();


	public boolean isDevel();


	public String getNode();


	public boolean isProfile();


	public void setDebug(boolean value);


	public void setDevel(boolean value);


	public void setNode(String node);


	public void setProfile(boolean value);


	public void setRedir(boolean value);
}
