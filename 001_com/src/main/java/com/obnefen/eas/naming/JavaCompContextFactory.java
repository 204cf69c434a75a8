package com.obnefen.eas.naming;

import javax.naming.NamingException;

/**
 * Initial context factory for a component's java:comp tree. With the provider URL
 * eas://javaCompNamingManager each context it makes lives in a naming manager of its own.
 */
public class JavaCompContextFactory extends ObnefenInitialContextFactory
{
	public JavaCompContextFactory() throws NamingException {
		super();
	}
}
