/*
 * Holds the caller's authentication data in plain fields read and written through a_2's accessors.
 * Nothing is checked or derived here, so a new instance is not anonymous and has every other field
 * null until set.
 */
package com.obnefen.eas.security;

import javax.security.auth.Subject;
import javax.security.auth.x500.X500Principal;

/**
 * The authentication information that SecurityContext hands out.
 */
public class d implements a_2
{
	/**
	 * False by default, so a caller counts as anonymous only after setAnonymous(true).
	 */
	protected boolean anonymous;

	protected String principalName;

	protected String realm;

	protected String password;

	protected X500Principal x500Principal;

	/**
	 * Returned as set, with nothing copied.
	 */
	protected Subject subject;

	public boolean isAnonymous()
	{
		return anonymous;
	}

	public void setAnonymous(boolean anonymous)
	{
		this.anonymous = anonymous;
	}

	public String getPrincipalName()
	{
		return principalName;
	}

	public void setPrincipalName(String principalName)
	{
		this.principalName = principalName;
	}

	public String getRealm()
	{
		return realm;
	}

	public void setRealm(String realm)
	{
		this.realm = realm;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public X500Principal getX500Principal()
	{
		return x500Principal;
	}

	public void setX500Principal(X500Principal x500Principal)
	{
		this.x500Principal = x500Principal;
	}

	public Subject getSubject()
	{
		return subject;
	}

	public void setSubject(Subject subject)
	{
		this.subject = subject;
	}
}
