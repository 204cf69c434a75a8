package com.obnefen.eas.security;

import com.obnefen.eas.api.service.SecurityService;

import java.util.HashMap;
import java.util.Map;

/**
 * The security realms of this server by name, as the security kernlet configured them.
 */
public class EASRealmRegistry
{
	protected static Map realms = new HashMap();

	public static void register(SecurityService realm)
	{
		synchronized (realms)
		{
			realms.put(realm.getName(), realm);
		}
	}

	public static void unregister(String realmName)
	{
		synchronized (realms)
		{
			realms.remove(realmName);
		}
	}

	/**
	 * The realm registered under the given name, or null.
	 */
	public static SecurityService getRealm(String realmName)
	{
		synchronized (realms)
		{
			return (SecurityService) realms.get(realmName);
		}
	}
}
