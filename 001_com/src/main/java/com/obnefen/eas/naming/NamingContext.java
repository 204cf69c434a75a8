package com.obnefen.eas.naming;

import java.util.Hashtable;

/**
 * The context an initial context factory hands out: the bucket context of the given bucket of a
 * naming manager.
 */
public class NamingContext extends BucketContext
{
	public NamingContext(RemoteNamingManager nm, String bID, Hashtable env) {
		super(nm, bID, env);
	}
}
