package com.obnefen.rmi.impl;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;

/**
 * The RMI-over-IIOP state of one ORB: the type repository, the class loader values and stubs
 * are loaded with, and the POA remote objects are exported in.
 */
public class a {
	static Category log = Category.getInstance(a.class.getName());

	private static a defaultState;

	final ORB orb;
	final String name;
	final ClassLoader classLoader;
	final TypeRepository repository = new TypeRepository();
	private POA poa;

	public a(ORB orb, String name, ClassLoader classLoader) {
		this.orb = orb;
		this.name = name;
		this.classLoader = classLoader;
	}

	/**
	 * The state of the process's default ORB: the one the ORB kernlet registered, else one made
	 * from the system properties on first use.
	 */
	public static synchronized a getDefault() {
		if (defaultState == null) {
			ORB orb = (ORB) com.obnefen.eas.api.a.StateContext.getDefaultOrb();
			if (orb == null) {
				orb = ORB.init(new String[0], System.getProperties());
				com.obnefen.eas.api.a.StateContext.setDefaultOrb(orb);
			}
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader == null)
				loader = a.class.getClassLoader();
			defaultState = new a(orb, "default", loader);
		}
		return defaultState;
	}

	public ORB getORB() {
		return orb;
	}

	public String getName() {
		return name;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public TypeRepository getTypeRepository() {
		return repository;
	}

	/**
	 * The root POA, activated on first use; it activates servants implicitly.
	 */
	public synchronized POA getPOA() {
		if (poa == null) {
			try {
				poa = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
				poa.the_POAManager().activate();
			} catch (InvalidName ex) {
				throw new BAD_INV_ORDER("ORB has no RootPOA");
			} catch (AdapterInactive ex) {
				throw new BAD_INV_ORDER("RootPOA manager is inactive");
			}
		}
		return poa;
	}

	public String toString() {
		return "RMI state " + name;
	}
}
