package com.obnefen.eas.jms;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

/**
 * This class is used to load a live instance of a
 * 
 * <pre>
 *          javax.jms.QueueConnectionFactory
 * </pre>
 * 
 * from JNDI, by reconstructing a
 * <code>com.obnefen.eas.jms.QueueConnectionFactoryImpl</code> from its
 * <code>javax.naming.Reference</code>.
 */
public class QueueConnectionFactoryImplFactoryHelper implements
		ObjectFactory {

	/**
	 * Delegates to getObjectInstance0 and rethrows any exception unchanged.
	 */
	public Object getObjectInstance(Object obj, Name n, Context jndiCtx,
			Hashtable env) throws Exception {
		try {
			return getObjectInstance0(obj, n, jndiCtx, env);
		}
		catch (Exception ex) {
			throw ex;
		}
	}

	public Object getObjectInstance0(Object obj, Name n, Context jndiCtx,
			Hashtable env) throws Exception {
		// extract the pieces of information necessary to reconstruct the
		// connection factory

		Reference ref = (Reference) obj;

		// get parameters
		StringRefAddr providerRA = (StringRefAddr) ref.get("provider");
		// obj must be a Reference. The address names must match those used when the factory was
		// stored. The user, password, publicName and clientID addresses are optional and become
		// null when absent, while "provider" must be present.
		StringRefAddr userRA = (StringRefAddr) ref.get("user");
		StringRefAddr passwordRA = (StringRefAddr) ref.get("password");
		StringRefAddr publicNameRA = (StringRefAddr) ref.get("publicName");
		StringRefAddr clientRA = (StringRefAddr) ref.get("clientID");

		// extract parameter values
		String provider = null;
		String user = null;
		String password = null;
		String publicName = null;
		String clientID = null;

		// get user
		user = userRA == null ? null : (String) userRA.getContent();

		// get password
		password = passwordRA == null ? null : (String) passwordRA.getContent();

		// get public name
		publicName = publicNameRA == null ? null
				: (String) publicNameRA.getContent();

		// get clientID
		clientID = clientRA == null ? null : (String) clientRA.getContent();

		// get provider
		provider = (String) providerRA.getContent();

		// construct a new live factory
		QueueConnectionFactoryImpl f = new QueueConnectionFactoryImpl(
				provider, user, password);
		// Restores the public name and client id the factory had when it was bound.
		f.setPublicName(publicName);
		f.setClientID(clientID);

		return f;
	}
}
