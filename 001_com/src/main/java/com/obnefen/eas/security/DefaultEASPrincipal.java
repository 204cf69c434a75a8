/*
 * A principal naming a user by login name and realm, compared by both.
 */
package com.obnefen.eas.security;

import java.io.Serializable;

/**
 * A user logged in to a realm by name and password.
 */
public class DefaultEASPrincipal implements EASPrincipal, Serializable
{
	protected String name;

	protected String realmName;

	public DefaultEASPrincipal(String name, String realmName)
	{
		this.name = name;
		this.realmName = realmName;
	}

	public String getName()
	{
		return name;
	}

	public String getRealmName()
	{
		return realmName;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof EASPrincipal))
		{
			return false;
		}
		EASPrincipal other = (EASPrincipal) o;
		// String.valueOf lets a null realm compare without failing, but the name must be non-null
		// here and in hashCode. A group principal with the same name and realm is equal too.
		return name.equals(other.getName()) && String.valueOf(realmName).equals(String.valueOf(other.getRealmName()));
	}

	public int hashCode()
	{
		return name.hashCode();
	}

	public String toString()
	{
		return name + "@" + realmName;
	}
}
