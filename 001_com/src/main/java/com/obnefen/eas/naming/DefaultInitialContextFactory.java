package com.obnefen.eas.naming;

import javax.naming.NamingException;

/**
 * The initial context factory clients and the server name by default: the naming manager is
 * found from the provider URL.
 */
public class DefaultInitialContextFactory extends ObnefenInitialContextFactory
{
	public DefaultInitialContextFactory() throws NamingException {
		super();
	}
}
