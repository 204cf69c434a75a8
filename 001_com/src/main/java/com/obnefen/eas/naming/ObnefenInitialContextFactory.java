package com.obnefen.eas.naming;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.log4j.Category;

/**
 * Initial context factory that resolves a naming manager from the provider URL
 * and creates a naming context on top of it.
 */
public class ObnefenInitialContextFactory implements InitialContextFactory
{
	static private final Category log = Category.getInstance(ObnefenInitialContextFactory.class.getName());


	private static Map resolvedProviders = new HashMap();

	private static RemoteNamingManager internalNamingManager;

	public ObnefenInitialContextFactory() throws NamingException {
	}

	public Context getInitialContext(Hashtable environment) throws NamingException {
		try {
			return getInitialContext0(environment);
		}
		catch (NamingException e) {
			throw e;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Error e) {
			throw e;
		}
	}

	public Context getInitialContext0(Hashtable environment) throws NamingException {
		String providerURL = (String)environment.get(Context.PROVIDER_URL);

		RemoteNamingManager nm = resolveNamingManager(providerURL);

		// Every initial context starts at ROOT_ID, the bucket ID "0".
		return createContext(nm, RemoteNamingManager.ROOT_ID, environment);
	}

	protected Context createContext(RemoteNamingManager nm, String nbID, Hashtable env) throws NamingException {
		return new NamingContext(nm, nbID, env);
	}

	protected RemoteNamingManager resolveNamingManager(String providerURL) throws NamingException {
		if ("eas://internal".equals(providerURL)) {
			return COSINSBasedNamingModule.serverNamingManager;
		}
		else if ("eas://javaCompNamingManager".equals(providerURL)) {
			// A new instance is built on every call and is not cached.
			return new LocalNamingManager();
		}

		// restore a '#' that arrives escaped as \u0023 in the provider URL
		providerURL = providerURL.replaceFirst("\\\\u0023", "#");

		// cache resolved providers by URL
		Object startPointO = resolvedProviders.get(providerURL);
		if (startPointO != null) {
			return (RemoteNamingManager)startPointO;
		}
		else {
			// Created only on a cache miss; every later call with the same URL returns this same
			// instance.
			ProviderNamingManager pnm = new ProviderNamingManager(providerURL);

			resolvedProviders.put(providerURL, pnm);

			return pnm;
		}
	}

	/**
	 * <p>Small demonstration of binding and looking up names.</p>
	 *
	 * @param arg not used
	 */
	public static void main(String[] arg) {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.obnefen.eas.naming.DefaultInitialContextFactory");

		try {
			Context ctx = new InitialContext(env);
			ctx.bind("firstname", "Alice");
			ctx.bind("lastname", "Sample");

			System.out.println("firstname="+ctx.lookup("firstname")+", lastname="+ctx.lookup("lastname"));

			Context subctx = ctx.createSubcontext("phone");
			ctx.bind("phone/abc-mob", "55501234");

			System.out.println("(full-name)abc-mob="+ctx.lookup("phone/abc-mob"));

			System.out.println("(subctx)abc-mob="+subctx.lookup("abc-mob"));
			ctx.close();
		}
		catch (NamingException ne) {
			ne.printStackTrace();
		}
	}
}
