package com.obnefen.eas.security;

/**
 * The password a subject logged in with, kept as a private credential so that it can be passed
 * on to other servers.
 */
public class EASPasswordCredential
{
	protected String password;

	public EASPasswordCredential(String password)
	{
		this.password = password;
	}

	public String getPassword()
	{
		return password;
	}
}
