/*
 * Implements RemoteNamingManager as a client-side proxy: it resolves the real manager from a
 * provider URL on first use, caches it, and forwards each call to it. getNamingManager does the
 * resolution with double-checked locking on this object. URLs starting with "eas:iiop//" produce a
 * ClusteredNamingManager over the default ORB; any other URL is turned into a CORBA object by the
 * ORB and narrowed. When a manager is already cached, each forwarding method retries once after a
 * RemoteException by clearing the cache and resolving again. A second RemoteException, or one on a
 * first call made while nothing is cached, reaches the caller.
 */
package com.obnefen.eas.naming;

import java.rmi.RemoteException;

import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

import org.apache.log4j.Category;

/**
 * <p>
 * A (factory) class helper to aquire and cache a Reference to a remote jndi
 * NamingManager; the provider-url is taken from the constructor
 * </p>
 * 
 */
public class ProviderNamingManager implements RemoteNamingManager {
	private static final Category log = Category
			.getInstance(ProviderNamingManager.class);

	/**
	 * Null until first resolved, and set back to null after a RemoteException so the next access
	 * resolves again.
	 */
	private RemoteNamingManager namingManager;

	private String providerURL;

	/**
	 * Only stores the URL; no connection is attempted until the first forwarded call.
	 */
	ProviderNamingManager(String provurl) {
		providerURL = provurl;
	}

	// / ---------------------------------------------------

	private RemoteNamingManager getNamingManager() throws NamingException {
		// The outer check avoids locking once a manager is cached. The inner check under the lock
		// lets concurrent first callers resolve only once.
		if (namingManager == null) {
			synchronized (this) {
				if (namingManager == null) {
					Object nmref = null;

					// URLs with this prefix are wrapped in b. Any other string is read by the
					// default ORB as a stringified object reference and narrowed to RemoteNamingManager.
					if (providerURL.startsWith("eas:iiop//")) {
						{
							nmref = new ClusteredNamingManager(com.obnefen.eas.api.a.StateContext.getDefaultOrb(),
								providerURL);

						}
					}
					
					if (nmref == null) {
						try {
							// The ORB parses the URL as a stringified object reference, and narrow
							// casts the result to the RemoteNamingManager interface.
							org.omg.CORBA.Object cobj = com.obnefen.eas.api.a.StateContext
									.getDefaultOrb().string_to_object(
											providerURL);
							Object robj = cobj;
							robj = PortableRemoteObject.narrow(robj,
									RemoteNamingManager.class);
							nmref = robj;
						} catch (Exception ex) {
							// The short message is always logged; the full stack trace only at
							// debug level.
							log.error("Unable to lookup NamingManager using provider-url="
											+ providerURL + ": " + ex);
							if (log.isDebugEnabled()) {
								log.debug("Unable to lookup NamingManager using provider-url="
										+ providerURL, ex);
							}
							// Any failure in parsing or narrowing reaches the caller as
							// CommunicationException.
							throw new CommunicationException(
									"Unable to lookup NamingManager (provider-url="
											+ providerURL + " : "
											+ ex.getMessage());
						}
					}
					// Only an object that implements RemoteNamingManager is cached; anything else is a configuration
					// error.
					if (!(nmref instanceof RemoteNamingManager)) {
						// Guards the cache so it holds only RemoteNamingManager instances.
						String errmsg = "Configuration error; expected to find an object instance-of NamingManager, was "
								+ nmref.getClass().getName();
						log.error(errmsg);
						throw new ConfigurationException(errmsg);
					}

					namingManager = (RemoteNamingManager) nmref;
				}
			}
		}
		return namingManager;
	}

	public String createNamingBucket(String parentBucketID, Name initName)
			throws NamingException, RemoteException {
		// With nothing cached the manager was just resolved, so the call is made once and not
		// retried.
		if (namingManager == null)
			return getNamingManager()
					.createNamingBucket(parentBucketID, initName);

		try {
			return getNamingManager().createNamingBucket(parentBucketID,
					initName);
		} catch (RemoteException ce) {
			// Clearing the cache makes getNamingManager resolve from the URL again; the retried
			// call is not guarded, so its RemoteException propagates.
			namingManager = null;
			return getNamingManager().createNamingBucket(parentBucketID,
					initName);
		}
	}

	public Object lookup(String bucketID, Name binding)
			throws NamingException, RemoteException {
		if (namingManager == null)
			return getNamingManager().lookup(bucketID, binding);
		
		try {
			return getNamingManager().lookup(bucketID, binding);
		} catch (RemoteException ce) {
			namingManager = null;
			return getNamingManager().lookup(bucketID, binding);
		}
	}

	public void bind(String bucketID, Name binding, Object o)
			throws NamingException, RemoteException {
		if (namingManager == null) {
			getNamingManager().bind(bucketID, binding, o);
			// The early return keeps the unguarded first call from being repeated by the retry
			// block below.
			return;
		}

		try {
			getNamingManager().bind(bucketID, binding, o);
		} catch (RemoteException ce) {
			namingManager = null;
			getNamingManager().bind(bucketID, binding, o);
		}
	}

	public void rebind(String bucketID, Name binding, Object o)
			throws NamingException, RemoteException {
		if (namingManager == null) {
			getNamingManager().rebind(bucketID, binding, o);
			return;
		}

		try {
			getNamingManager().rebind(bucketID, binding, o);
		} catch (RemoteException ce) {
			namingManager = null;
			getNamingManager().rebind(bucketID, binding, o);
		}
	}

	public void rename(String bucketID, Name oldBinding, Name newBinding)
			throws NamingException, RemoteException {
		if (namingManager == null) {
			getNamingManager().rename(bucketID, oldBinding, newBinding);
			return;
		}

		try {
			getNamingManager().rename(bucketID, oldBinding, newBinding);
		} catch (RemoteException ce) {
			namingManager = null;
			getNamingManager().rename(bucketID, oldBinding, newBinding);
		}
	}

	public Object removeBinding(String bucketID, Name binding)
			throws NamingException, RemoteException {
		if (namingManager == null)
			return getNamingManager().removeBinding(bucketID, binding);

		try {
			return getNamingManager().removeBinding(bucketID, binding);
		} catch (RemoteException ce) {
			namingManager = null;
			return getNamingManager().removeBinding(bucketID, binding);
		}
	}

	public String[] getBindingNames(String bucketID, Name parentBinding)
			throws NamingException, RemoteException {
		if (namingManager == null)
			return getNamingManager().getBindingNames(bucketID, parentBinding);

		try {
			return getNamingManager().getBindingNames(bucketID, parentBinding);
		} catch (RemoteException ce) {
			// The same single retry applies here: a stale cached manager is dropped and the call
			// is repeated once on a newly resolved one.
			namingManager = null;
			return getNamingManager().getBindingNames(bucketID, parentBinding);
		}
	}

	public String[] name(String bID) throws NamingException, RemoteException {
		if (namingManager == null)
			return getNamingManager().name(bID);

		try {
			return getNamingManager().name(bID);
		} catch (RemoteException ce) {
			namingManager = null;
			return getNamingManager().name(bID);
		}
	}

	public String[] getNames(String bID) throws NamingException, RemoteException {
		if (namingManager == null)
			return getNamingManager().getNames(bID);

		try {
			return getNamingManager().getNames(bID);
		} catch (RemoteException ce) {
			// This retry serves BucketContext's list and listBindings, which fetch all names of a
			// bucket through getNames.
			namingManager = null;
			return getNamingManager().getNames(bID);
		}
	}

}
