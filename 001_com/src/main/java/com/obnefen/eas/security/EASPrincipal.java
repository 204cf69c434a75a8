package com.obnefen.eas.security;

import java.security.Principal;

/**
 * A user of a security realm; the name is the login name within the realm.
 */
public interface EASPrincipal extends Principal
{
	public String getRealmName();
}
