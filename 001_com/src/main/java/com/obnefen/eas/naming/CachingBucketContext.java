package com.obnefen.eas.naming;

import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * A Caching Bucket (subclass)
 */
public class CachingBucketContext extends BucketContext {
	protected Map cache;

	public CachingBucketContext(RemoteNamingManager mcom, String bID, Hashtable env) {
		super(mcom, bID, env);
	}

	/**
	 * With this override, contexts returned by lookup and createSubcontext are caching contexts as
	 * well.
	 */
	protected Context newJndiContext(RemoteNamingManager mcom, String bID,
			Hashtable env)
	{
		return new CachingBucketContext(mcom, bID, env);
	}


	/**
	 * Currently delegates the lookup to the basic implementation
	 */
	public Object lookup(String name) throws NamingException {
		Object nameint = null;
		
		// do super
		Object res = super.lookup(name);
		
		return res;
	}
}
