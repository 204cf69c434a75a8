package com.obnefen.eas.security;

/**
 * The realm's hash of the password a subject logged in with.
 */
public class EASHashedPasswordCredential
{
	protected String hashedPassword;

	public EASHashedPasswordCredential(String hashedPassword)
	{
		this.hashedPassword = hashedPassword;
	}

	public String getHashedPassword()
	{
		return hashedPassword;
	}
}
