package com.obnefen.eas.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

import org.apache.log4j.Category;
import org.omg.CORBA.ORB;

/**
 * Base of the URL context factories for CORBA object URLs (ior:, corbaloc:, corbaname:). A URL,
 * or the first of several that resolves, is turned into an object reference by the ORB bound at
 * java:comp/ORB. Without a URL the factory offers no context of its own, so JNDI goes on to the
 * initial context.
 */
public abstract class s implements ObjectFactory
{
	protected abstract Category log();

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception
	{
		if (obj instanceof String)
		{
			return resolve((String) obj);
		}
		if (obj instanceof String[])
		{
			String[] urls = (String[]) obj;
			Exception last = null;
			for (int n = 0; n < urls.length; n++)
			{
				try
				{
					return resolve(urls[n]);
				}
				catch (Exception e)
				{
					if (log().isDebugEnabled())
					{
						log().debug("cannot resolve " + urls[n], e);
					}
					last = e;
				}
			}
			if (last != null)
			{
				throw last;
			}
		}
		return null;
	}

	protected Object resolve(String url) throws NamingException
	{
		if (log().isDebugEnabled())
		{
			log().debug("resolving " + url);
		}
		ORB orb = (ORB) new InitialContext().lookup("java:comp/ORB");
		return orb.string_to_object(url);
	}
}
