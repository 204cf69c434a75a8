/*
 * Implements javax.naming.Context over a remote naming manager: each context holds one bucket ID
 * and forwards its name operations to namingManager with that ID as the starting bucket. A lookup
 * that returns a ContextReference becomes a new context on the referenced bucket, built through
 * newJndiContext so a subclass can supply its own context type. LinkRef references are followed,
 * and other results are turned into objects through NamingManager and ObjectFactory classes.
 * Before a bind, objects pass through NamingManager.getStateToBind, and a Referenceable is stored
 * as its Reference. RemoteException from the manager is rethrown as CommunicationException with
 * the original as root cause.
 */
package com.obnefen.eas.naming;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Binding;
import javax.naming.CommunicationException;
import javax.naming.CompositeName;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.spi.NamingManager;
import javax.naming.spi.ObjectFactory;

import org.apache.log4j.Category;

/**
 * A jndi Context "pointing" to a specific node in a Bucket tree; it
 * communicates with the NamingManager to manage its own part of the bucket
 * tree, i.e. this JndiContext "contains" subContexts (JndiContexts) pointing to
 * Buckets hierarchically bound under a reference to us.
 * 
 * It keeps its own environment hash (i.e. Context property states).
 * 
 */
public class BucketContext implements Context {
	private static final Category log = Category
			.getInstance(BucketContext.class.getName());

	/**
	 * Parses strings into CompoundNames with a fixed syntax: left-to-right, slash-separated,
	 * case-sensitive, backslash escapes and single-quote quoting.
	 */
	static class SyntaxNameParser implements NameParser {
		/**
		 * Shared by every parser instance and filled once by the static initializer below.
		 */
		private final static Properties syntax = new Properties();
		static {
			syntax.put("jndi.syntax.direction", "left_to_right");
			syntax.put("jndi.syntax.separator", "/");
			syntax.put("jndi.syntax.ignorecase", "false");
			syntax.put("jndi.syntax.escape", "\\");
			syntax.put("jndi.syntax.beginquote", "'");
		}

		public Name parse(String name) throws NamingException {
			return new CompoundName(name, syntax);
		}
	}

	/**
	 * The naming manager managing the buckets
	 */
	protected RemoteNamingManager namingManager;

	/**
	 * The (id of the) bucket we're "pointing" to
	 */
	protected String bucketID;

	/**
	 * The environment setting (properties) of _this_ Context Implementation (of
	 * javax.naming.Contexts are these! not of the underlying NamingManager)
	 */
	protected Hashtable environment;

	/**
	 * One shared parser, used by getMyComponents and returned by every getNameParser call whatever
	 * name is passed.
	 */
	static SyntaxNameParser nameParser = new SyntaxNameParser();

	//
	// ---------------------------------------------------------------------
	//
	public BucketContext(RemoteNamingManager mcom, String bID, Hashtable env) {
		super();
		namingManager = mcom;
		bucketID = bID;
		// The shallow clone lets addToEnvironment and removeFromEnvironment on this context leave
		// the creator's table alone. A null env stays null until addToEnvironment creates a table.
		environment = (env != null ? (Hashtable) env.clone() : null); // my own
		// env
	}

	//
	// ---------------------------------------------------------------------
	//
	/**
	 * A Factory to create/construct similar contexts; override if the caching
	 * version is to be used
	 */
	protected Context newJndiContext(RemoteNamingManager mcom, String bID,
			Hashtable env) {
		// Hook for every context this class hands out (empty-name lookups, subcontext references,
		// createSubcontext); CachingBucketContext overrides it to return its own type.
		return new BucketContext(mcom, bID, env);
	}

	/**
	 * Takes a CompositeName of at most one component and reparses that component with the slash
	 * syntax; any other Name type is returned as given. A CompositeName built from "a/b" has two
	 * components and is rejected.
	 */
	protected Name getMyComponents(final Name name) throws NamingException {
		// TODO check for other Composites
		if (name instanceof CompositeName) {
			if (name.size() > 1)
				throw new InvalidNameException(name.toString()
						+ " has more components than namespace can handle");
			return nameParser.parse(name.get(0));
		} else
			return name; // or clone?
	}

	//
	// ---------------------------------------------------------------------
	//
	public Object lookup(String name) throws NamingException {
		// Parsing comes first, so a malformed string fails with InvalidNameException before any
		// remote call.
		CompositeName cName = new CompositeName(name);

		if ("".equals(name)) // special; "this"..
		{
			// The empty name yields a fresh context on the same bucket rather than this instance;
			// it gets its own copy of the environment.
			return newJndiContext(namingManager, bucketID, environment);
		}

		try {
			Object res = namingManager.lookup(bucketID, cName);
			if (res == null)
				throw new NameNotFoundException(name);

			// A subcontext binding is returned as a context on the referenced bucket, not as the
			// stored reference.
			if (res instanceof ContextReference) {
				ContextReference nb = (ContextReference) res;
				return newJndiContext(namingManager, nb.getID(), environment);
			}

			if (res instanceof Reference) {
				// Link References carry the real jndi name as their string
				// content; resolve it with a nested lookup
				Reference ref = (Reference) res;
				if (ref.getClassName().equals("javax.naming.LinkRef")) {
					String realJndiName = (String) ref.get(0)
							.getContent();
					if (realJndiName == null)
						throw new NameNotFoundException(name);

					// A new InitialContext resolves the link target with the default JNDI
					// environment, not with this context's environment or bucket.
					InitialContext ctx = new InitialContext();
					return ctx.lookup(realJndiName);
				}
			}
			// Anything else, including non-link References, is resolved by convertResult.
			return convertResult(res);
		}
		catch (RemoteException e) {
			// The remote failure is kept as root cause so callers can see the transport error.
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
	}

	/**
	 * Unlike lookup(String), link targets are resolved on this same manager and handed to the
	 * link's factory. Other non-reference results go through NamingManager.getObjectInstance with
	 * the name and this context instead of through convertResult.
	 */
	public Object lookup(Name name) throws NamingException {
		// an empty name denotes this context
		if (name.isEmpty()) {
			return newJndiContext(namingManager, bucketID, environment);
		}

		try {
			Object res = namingManager.lookup(bucketID, name);
			if (res == null)
				throw new NameNotFoundException(name.toString());

			if (res instanceof ContextReference) {
				ContextReference nb = (ContextReference) res;
				return newJndiContext(namingManager, nb.getID(), environment);
			}

			if (res instanceof Reference) {
				// Link References carry the real jndi name as their string
				// content; it is looked up from the root bucket
				Reference ref = (Reference) res;
				if (ref.getClassName().equals("javax.naming.LinkRef")) {
					String realJndiName = (String) ref.get(0)
							.getContent();
					res = namingManager.lookup("0",
							new CompositeName(realJndiName));
					if (res == null)
						throw new NameNotFoundException(name.toString()
								+ " not found; link to " + realJndiName);

					if (log.isDebugEnabled())
						log.debug("lookup(): Reference : " + ref.getFactoryClassName());

					try {
						// The factory class is loaded and initialized with this class's loader. It
						// receives the resolved link target, not the LinkRef.
						Class expClass = Class.forName(ref
								.getFactoryClassName(), true, getClass()
								.getClassLoader());
						ObjectFactory factory = (ObjectFactory) expClass
								.newInstance();

						return factory.getObjectInstance(res, null, null,
								environment);
					}
					catch (Exception ey) {
						log.error("lookup(): result=Reference, failed to convrt", ey);
						throw new NamingException(
								"getObjectInstance on a Reference failed: "
										+ ey.getMessage());
					}
				} else {
					if (log.isDebugEnabled())
						log.debug("lookup(): Reference : " + ref.getFactoryClassName());

					try {
						Class expClass = Class.forName(ref
								.getFactoryClassName(), true, getClass()
								.getClassLoader());
						ObjectFactory factory = (ObjectFactory) expClass
								.newInstance();

						// For an ordinary Reference the factory receives the Reference itself
						// along with this context's environment.
						return factory.getObjectInstance(ref, null, null,
								environment);
					}
					catch (Exception ey) {
						log.error("lookup(): result=Reference, failed to convrt", ey);
						throw new NamingException(
								"getObjectInstance on a Reference failed: "
										+ ey.getMessage());
					}

				}
			} else // not a ContextReference/Reference
			{
				try {
					// The whole name becomes one composite component: a compound name "a/b" is
					// passed as the single component "a/b".
					return NamingManager.getObjectInstance(res,
							new CompositeName().add(name.toString()), this,
							environment);
				}
				catch (Exception ex) {
					// Any factory failure is wrapped, keeping the original exception as root
					// cause.
					NamingException ne = new NamingException(
							"getObjectInstance failed");
					ne.setRootCause(ex);
					throw ne;
				}
			}
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
	}

	/**
	 * Resolves a looked-up object via the NamingManager and, for References,
	 * via the named ObjectFactory
	 */
	protected Object convertResult(Object arg) throws NamingException {
		// If getObjectInstance throws, the original object is kept and processing goes on. A null
		// outcome is an error. If the outcome is still a Reference, its factory is loaded and the
		// factory's result is returned, so the caller gets the reference's target object.
		if (log.isDebugEnabled())
			log.debug("convertResult(): arg=" + arg);

		Object result = null;
		try {
			// No name or environment is passed here, although the Reference factory further down
			// does receive the environment.
			result = NamingManager.getObjectInstance(arg, null, this, null);
		}
		catch (Exception e) {
			log.error("convertResult", e);
			// The failure is only logged; the raw object continues to the Reference handling
			// below.
			result = arg;
		}

		if (result == null) {
			log.error("convertResult, getObjectInstance returned null on "
					+ arg);
			throw new NamingException("getObjectInstance failed on object "
					+ arg);
		}

		if (result instanceof Reference) {
			Reference ref = (Reference) result;

			try {
				if (log.isDebugEnabled())
					log.debug("convertResult; arg is a Reference - trying to"
									+ " load factoryClassname="+ ref.getFactoryClassName()
									+ " using contectClassLoader="+ Thread.currentThread().getContextClassLoader());

				Class expClass = null;
				try
				{
					// The thread context class loader is tried first; if it cannot find the
					// factory, Class.forName with this class's loader is tried.
					expClass = Class.forName(ref.getFactoryClassName(),
						true, Thread.currentThread().getContextClassLoader());
				} catch(ClassNotFoundException xx)
				{
					expClass = Class.forName(ref.getFactoryClassName());
				}
				ObjectFactory factory = (ObjectFactory) expClass.newInstance();

				result = factory
						.getObjectInstance(ref, null, null, environment);
				return result;
			}
			catch (Exception e) {
				log.error("convertResult: result=Reference, failed to convert",
						e);
				NamingException ne = new NamingException(
						"getObjectInstance on a Reference failed: "
								+ e.getMessage());
				// Any load, instantiation or factory failure becomes a NamingException with the
				// original as cause.
				ne.initCause(e);
				throw ne;
			}
		} else
			return result;

	}

	//
	// ---------------------------------------------------------------------
	//
	public void bind(String name, Object obj) throws NamingException {
		// The string is parsed as a CompositeName, so "/" splits it into separate components.
		bind(new CompositeName(name), obj);
	}

	public void bind(Name name, Object obj) throws NamingException {
		if (name.isEmpty())
			throw new InvalidNameException("Can't bind empty name");

		// State factories see the original object before the Referenceable check below replaces
		// it.
		obj = NamingManager.getStateToBind(obj, name, this, environment);

		try {
			if (log.isDebugEnabled())
				log.debug("bind name=" + name + ", value=" + obj);
			// A Referenceable is stored as its Reference. If getReference() returns null, the
			// object itself is bound.
			if (obj instanceof Referenceable) {
				Referenceable _obj = (Referenceable) obj;
				Reference ref = _obj.getReference();
				if (ref != null) {
					if (log.isDebugEnabled())
						log.debug("bind name=" + name + ", reference=" + ref);
					obj = ref;
				} else {
					if (log.isDebugEnabled())
						log
								.debug("bind name=" + name
										+ ", getReference() returned null, bindig "
										+ obj);
				}
			}
			namingManager.bind(bucketID, name, obj);
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
	}

	public void rebind(String name, Object obj) throws NamingException {
		rebind(new CompositeName(name), obj);
	}

	public void rebind(Name name, Object obj) throws NamingException {
		if (name.isEmpty())
			throw new InvalidNameException("Can't rebind empty name");

		// As in bind, state conversion comes first and a Referenceable is replaced by its
		// Reference before the remote rebind.
		Object stobj = NamingManager.getStateToBind(obj, name, this,
				environment);
		if (stobj instanceof Referenceable) {
			stobj = ((Referenceable) stobj).getReference();
		}
		try {
			namingManager.rebind(bucketID, name, stobj);
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
	}

	public void unbind(String name) throws NamingException {
		unbind(new CompositeName(name));
	}

	public void unbind(Name name) throws NamingException {
		if (name.isEmpty())
			throw new InvalidNameException("Can't unbind empty name");

		try {
			// The value returned by removeBinding is discarded.
			namingManager.removeBinding(bucketID, name);
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
	}

	//
	// ---------------------------------------------------------------------
	//
	public void rename(String name1, String name2) throws NamingException {
		rename(new CompositeName(name1), new CompositeName(name2));
	}

	public void rename(Name name1, Name name2) throws NamingException {
		// Both names are checked before any remote call; null and empty are rejected alike.
		if (name1 == null || name1.isEmpty())
			throw new InvalidNameException("Cannot rename empty name");

		if (name2 == null || name2.isEmpty())
			throw new InvalidNameException("Cannot rename to empty name");
		try {
			namingManager.rename(bucketID, name1, name2);
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
	}

	//
	// ---------------------------------------------------------------------
	//
	public NamingEnumeration list(String name) throws NamingException {
		return list(new CompositeName(name));
	}

	public NamingEnumeration list(Name name) throws NamingException {
		String[] bl = null;
		try {
			// Entries come from the manager's name list for this context's bucket.
			bl = namingManager.getNames(bucketID);
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
		NameClassPair[] nc = new NameClassPair[bl.length];

		for (int i = 0; i < bl.length; i++) {
			// A full lookup is made for each entry, so listing costs one remote lookup per
			// binding. The reported class is that of the converted object; for a subcontext it is
			// the context type from newJndiContext.
			Object lookUp = lookup(bl[i]);
			nc[i] = new NameClassPair(bl[i], lookUp.getClass().getName());
		}

		return new i( nc);
	}

	/*
	 * javadoc inherit from javax.naming.Context
	 */
	public NamingEnumeration listBindings(String name) throws NamingException {
		return listBindings(new CompositeName(name));
	}

	/*
	 * javadoc inherit from javax.naming.Context
	 */
	public NamingEnumeration listBindings(Name name) throws NamingException {
		String[] bl;
		try {
			bl = namingManager.getNames(bucketID);
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
		Binding[] nb = new Binding[bl.length];

		for (int i = 0; i < bl.length; i++) {
			// Each Binding holds the fully resolved object, so subcontext entries are new context
			// instances.
			Object lookUp = lookup(bl[i]);

			nb[i] = new Binding(bl[i], lookUp);
		}
		return new i( nb);
	}

	//
	// ---------------------------------------------------------------------
	//
	public void destroySubcontext(String name) throws NamingException {
		destroySubcontext(new CompositeName(name));
	}

	public void destroySubcontext(Name name) throws NamingException {
		Object res;
		try {
			// The lookup checks that the binding exists and is a subcontext reference, so an
			// ordinary binding gives NotContextException. The removal is a second, separate remote
			// call.
			res = namingManager.lookup(bucketID, name);
			if (res == null)
				throw new NameNotFoundException(name.toString() + " not found");
			if (!(res instanceof ContextReference))
				throw new NotContextException(name.toString()
						+ " not a context");
			namingManager.removeBinding(bucketID, name);
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
	}

	//
	// ---------------------------------------------------------------------
	//
	public Context createSubcontext(String name) throws NamingException {
		return createSubcontext(new CompositeName(name));
	}

	/*
	 * javadoc in javax.naming.Context
	 */
	public Context createSubcontext(Name name) throws NamingException {
		try {
			if (log.isDebugEnabled())
				log.debug("createSubcontext: " + name);
			// The manager creates a bucket under this bucket for the given name and returns the
			// new bucket's ID.
			String nbid = namingManager.createNamingBucket(bucketID, name);
			return newJndiContext(namingManager, nbid, environment);
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
	}

	//
	// ---------------------------------------------------------------------
	//
	public Object lookupLink(String name) throws NamingException {
		return lookupLink(new CompositeName(name));
	}

	public Object lookupLink(Name name) throws NamingException {
		// Function not supported
		return lookup(name);
	}

	//
	// ---------------------------------------------------------------------
	//
	public NameParser getNameParser(String name) throws NamingException {
		return getNameParser(new CompositeName(name));
	}

	public NameParser getNameParser(Name name) throws NamingException {
		Object res = null;
		// The lookup makes an unknown name fail with NameNotFoundException. A context it produces
		// is closed because only its existence matters.
		res = lookup(name);
		if (res instanceof Context) {
			((Context) res).close();
		}

		return nameParser;
	}

	//
	// ---------------------------------------------------------------------
	//
	public String composeName(String name, String prefix)
			throws NamingException {
		return composeName(new CompositeName(name), new CompositeName(prefix))
				.toString();
	}

	/**
	 * Only non-composite names are composed: prefix is cloned, name's components are appended, and
	 * the string form becomes one component of a new CompositeName. Compound prefix "a" plus name
	 * "b/c" gives the single component "a/b/c".
	 */
	public Name composeName(Name name, Name prefix) throws NamingException {
		if (name instanceof CompositeName || prefix instanceof CompositeName)
			throw new OperationNotSupportedException(
					"Do not support composing composite names");
		Name result = (Name) prefix.clone();
		result.addAll(name);
		return new CompositeName().add(result.toString());
	}

	//
	// ---------------------------------------------------------------------
	//
	public Object addToEnvironment(String propName, Object propVal)
			throws NamingException {
		// Created here when the context was built with a null environment.
		if (environment == null)
			environment = new Hashtable();
		return environment.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName) {
		if (environment == null)
			return null;
		return environment.remove(propName);
	}

	/**
	 * Callers get a copy, so changes to it do not reach this context; with no environment an empty
	 * table is returned.
	 */
	public Hashtable getEnvironment() {
		if (environment == null)
			return new Hashtable();
		else
			return (Hashtable) environment.clone();
	}

	public String getNameInNamespace() throws NamingException {
		try {
			// Joins the bucket's path components with '/': ["a","b"] gives "a/b" and an empty
			// array gives "". A null from the manager makes the method return null.
			String[] mn = (namingManager).name(bucketID);
			if (mn != null) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mn.length; i++) {
					sb.append(mn[i]);
					if (i < mn.length - 1)
						sb.append('/');
				}
				return sb.toString();
			}
		}
		catch (RemoteException e) {
			NamingException ex = new CommunicationException(e.getMessage());
			ex.setRootCause(e);
			throw ex;
		}
		return null;
	}

	public void close() {
		// After close the context no longer refers to a bucket or manager and must not be used
		// again.
		bucketID = null;
		namingManager = null;
	}

	public String toString() {
		return super.toString() + ": bucketID=" + bucketID;
	}
}
