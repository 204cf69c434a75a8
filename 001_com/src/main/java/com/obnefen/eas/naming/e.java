package com.obnefen.eas.naming;

import javax.naming.NamingException;

/**
 * The naming manager a server hosts: a LocalNamingManager that is exported for remote clients.
 */
public class e extends LocalNamingManager implements NamingManager
{
	public e() throws NamingException {
		super();
	}
}
