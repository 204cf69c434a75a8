package com.obnefen.eas.security;

import java.io.Serializable;
import java.security.Principal;

/**
 * The principal that marks a subject as anonymous. There is one instance.
 */
public class b implements Principal, Serializable
{
	private static final b singleton = new b();

	public static b getSingletonPrincipal()
	{
		return singleton;
	}

	public String getName()
	{
		return "anonymous";
	}

	public boolean equals(Object o)
	{
		return o instanceof b;
	}

	public int hashCode()
	{
		return b.class.hashCode();
	}

	public String toString()
	{
		return getName();
	}
}
