/*
 * Reads the kernlet's preferences once, in doInit. The keys of the ssl node become system
 * properties, each realm node is built by reflection into a SecurityService and registered, and
 * each keystore node becomes an SSLKeyStore kept by name. doInit then offers the kernlet as the
 * SecurityService provider and makes the managed object that doStart exports, so doInit must run
 * first. getService and doStop read the realms map; the managed object reaches keyStores only
 * through the synchronized key store methods, which also write each change back to the
 * preferences.
 */
package com.obnefen.eas.security;

import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.SecurityService;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.kernlet.KernletStartException;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.management.ObjectName;

import org.apache.log4j.Category;

/**
 * The security kernlet. It sets up the realms of its "realms" node (each names its realmClass;
 * its other keys are handed to the realm's setters), registers them by name and serves them as
 * SecurityService, the default realm for no selector. It keeps the key and trust stores of its
 * "keystores" node and puts the SSL settings of its "ssl" node into the system properties, where
 * the endpoints and tools read them.
 */
public class SecurityModule extends AbstractEASKernlet implements BeanContextServiceProvider
{
	static final Category log = Category.getInstance(SecurityModule.class);

	public static final String DEFAULT_REALM = "default";

	/** The password of a store whose node names none, as the install templates are made. */
	public static final String DEFAULT_KEYSTORE_PASSWORD = "changeit";

	protected Map realms = new HashMap();

	protected Map keyStores = new HashMap();

	protected SecurityResourceMO resourceMO;

	public SecurityModule()
	{
		setName("SecurityModule");
		setRunLevel(-1);
	}

	protected void doConfigure()
	{
	}

	protected void doInit() throws KernletInitException
	{
		try
		{
			b ssl = preferences.node("ssl");
			String[] keys = ssl.keys();
			for (int n = 0; n < keys.length; n++)
			{
				// A property already set before init wins, so the node's value is only a default.
				if (System.getProperty(keys[n]) == null)
				{
					System.setProperty(keys[n], ssl.get(keys[n], ""));
				}
			}

			b realmsPrefs = preferences.node("realms");
			String[] names = realmsPrefs.childrenNames();
			for (int n = 0; n < names.length; n++)
			{
				// A realm that fails to set up is logged and skipped, so the other realms and the
				// rest of init still run.
				try
				{
					SecurityService realm = createRealm(names[n], realmsPrefs.node(names[n]));
					realms.put(names[n], realm);
					EASRealmRegistry.register(realm);
				}
				catch (Exception e)
				{
					log.error("Unable to set up security realm " + names[n], e);
				}
			}

			b keyStoresPrefs = preferences.node("keystores");
			names = keyStoresPrefs.childrenNames();
			for (int n = 0; n < names.length; n++)
			{
				b keyStorePrefs = keyStoresPrefs.node(names[n]);
				// The path defaults to the node's name; with local set to true it is taken under
				// the config directory, so "server.jks" becomes [config dir]/server.jks.
				String path = keyStorePrefs.get("path", names[n]);
				if (keyStorePrefs.getBoolean("local", false))
				{
					path = new File(com.obnefen.eas.util.Util.getFile(com.obnefen.eas.util.Util.CONFIG_DIR), path).getPath();
				}
				keyStores.put(names[n], new SSLKeyStore(names[n], path, keyStorePrefs.get("type", "JKS"),
						keyStorePrefs.get("password", DEFAULT_KEYSTORE_PASSWORD), keyStorePrefs.getBoolean("isTrustStore", false)));
			}

			((BeanContextServices) getBeanContext()).addService(SecurityService.class, this);
			// Made only after both maps are filled; doStart exports and registers it.
			resourceMO = new SecurityResourceMO(this);
		}
		catch (Exception e)
		{
			// Realm failures never get here, since they are caught per realm; an ssl or keystore
			// failure ends init.
			throw new KernletInitException(this, e, "Unable to set up security: " + e.getMessage());
		}
	}

	/**
	 * Makes the realm that realmClass names and hands it its name and the node's other keys.
	 */
	protected SecurityService createRealm(String name, b realmPrefs) throws Exception
	{
		// Without a realmClass key the realm is a FileBasedEASRealm. The class is initialized
		// through this kernlet's loader and needs a public no-argument constructor.
		Class realmClass = Class.forName(realmPrefs.get("realmClass", FileBasedEASRealm.class.getName()), true,
				getClass().getClassLoader());
		SecurityService realm = (SecurityService) realmClass.newInstance();
		set(realm, "name", name);
		// The name is set first, so a "name" key in the node would replace it; realmClass and
		// description are skipped because no setter takes them.
		String[] keys = realmPrefs.keys();
		for (int n = 0; n < keys.length; n++)
		{
			if (!keys[n].equals("realmClass") && !keys[n].equals("description"))
			{
				set(realm, keys[n], realmPrefs.get(keys[n], ""));
			}
		}
		// Loaded only after every setter has run, so load sees all configured properties.
		if (realm instanceof FileBasedEASRealm)
		{
			((FileBasedEASRealm) realm).load();
		}
		return realm;
	}

	protected void set(Object realm, String property, String value) throws Exception
	{
		// Key "userFile" gives "setUserFile". Only a public setter taking one String matches; an
		// empty key throws from charAt(0).
		String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try
		{
			Method method = realm.getClass().getMethod(setter, new Class[] { String.class });
			method.invoke(realm, new Object[] { value });
		}
		catch (NoSuchMethodException e)
		{
			// A missing setter is only warned about, but an exception thrown by the setter itself
			// propagates and fails the realm.
			log.warn("Security realm " + realm.getClass().getName() + " has no property " + property);
		}
	}

	protected void doStart() throws KernletStartException
	{
		super.doStart();
		J2EEManagementService management = getJ2EEManagementService();
		try
		{
			// A failure is only logged, so the kernlet starts even without its management bean.
			resourceMO.exportAndRegisterWithMBeanServer(management.getMBeanServer(),
					new ObjectName(Util.createSecurityResourceName("Security", management.getServerNamePart(), null)));
		}
		catch (Exception e)
		{
			log.warn("Security kernlet failed to initialize its management aspect", e);
		}
	}

	protected void doStop()
	{
		// Unregisters each realm by name; the realms map itself keeps its entries.
		for (Iterator it = realms.keySet().iterator(); it.hasNext();)
		{
			EASRealmRegistry.unregister((String) it.next());
		}
	}

	public synchronized SSLKeyStore getSSLKeyStore(String name)
	{
		return (SSLKeyStore) keyStores.get(name);
	}

	public synchronized void updateSSLKeyStore(SSLKeyStore keyStore)
	{
		b keyStorePrefs = preferences.node("keystores").node(keyStore.getName());
		keyStorePrefs.put("path", keyStore.getPath());
		// Written as false because the store's path is already the resolved full path, so the next
		// doInit takes it as is.
		keyStorePrefs.put("local", "false");
		keyStorePrefs.put("type", keyStore.getType());
		keyStorePrefs.put("password", keyStore.getPassword());
		keyStorePrefs.putBoolean("isTrustStore", keyStore.isTrustStore());
		keyStores.put(keyStore.getName(), keyStore);
	}

	public synchronized void deleteSSLKeyStore(String name)
	{
		// An unknown name throws before the preferences are touched; once removed from the map the
		// store stays gone even if removing its node fails.
		if (keyStores.remove(name) == null)
		{
			throw new IllegalArgumentException("No key store named " + name);
		}
		try
		{
			preferences.node("keystores").node(name).removeNode();
		}
		catch (Exception e)
		{
			log.error("Unable to remove key store " + name, e);
		}
	}

	public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass)
	{
		// The selectors are the realm names, in the HashMap's order.
		return realms.keySet().iterator();
	}

	/**
	 * The realm the selector names, or the default realm.
	 */
	public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector)
	{
		// A null selector means the "default" realm; an unknown name gives null.
		return realms.get(serviceSelector == null ? DEFAULT_REALM : serviceSelector);
	}

	public void releaseService(BeanContextServices bcs, Object requestor, Object service)
	{
	}
}
