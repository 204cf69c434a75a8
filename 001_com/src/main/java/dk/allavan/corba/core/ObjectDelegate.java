package dk.allavan.corba.core;

import org.apache.log4j.Category;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.DomainManager;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.InterfaceDef;
import org.omg.CORBA.InterfaceDefHelper;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NO_RESPONSE;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Policy;
import org.omg.CORBA.Request;
import org.omg.CORBA.SetOverrideType;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.ServantObject;
import org.omg.CORBA_2_3.portable.Delegate;
import org.omg.IIOP.ProfileBody_1_0;
import org.omg.IIOP.ProfileBody_1_0Helper;
import org.omg.IOP.IOR;
import org.omg.IOP.IORHelper;
import org.omg.IOP.MultipleComponentProfileHelper;
import org.omg.IOP.TAG_INTERNET_IOP;
import org.omg.IOP.TAG_JAVA_CODEBASE;
import org.omg.IOP.TAG_MULTIPLE_COMPONENTS;
import org.omg.IOP.TaggedComponent;
import org.omg.IOP.TaggedComponentSeqHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Client side object delegate. Contains the handling of remote call
 * exceptions, location forwards and retries over the profiles of the IOR,
 * as well as the dispatch to local servants.
 */
public class ObjectDelegate extends Delegate
{
	/**
	 * logger used by this class
	 */
	static final Category log = Category.getInstance(ObjectDelegate.class);

	/**
	 * Parent ORB
	 */
	private ORB orb;

	/**
	 * Original IOR. Created lazily from the POA when not given, and replaced
	 * on a permanent location forward.
	 */
	private IOR orig_ior;

	/**
	 * The IOR currently used for calls; changed by location forwards and
	 * reset to the original IOR on communication failures.
	 */
	private IOR ior;

	/**
	 * Iterator over the profiles used for remote calls.
	 */
	private B profileIter;

	/**
	 * the policies of this object
	 */
	private PolicyList policies;

	/**
	 * Whether servantObject is certainly not a local servant.
	 */
	private boolean certainlyRemote;

	/**
	 * The local servant serving this object, if any
	 */
	private L servantObject;

	/**
	 * cache of component-based codebase
	 */
	private String codebase;

	/**
	 * data associated with this object by the user
	 */
	private Object userData;

	// POA representation of this object
	private POAImpl poa;
	private byte [] oid;


	/**
	 * Create ObjectDelegate for the client side.
	 */
	ObjectDelegate(ORB orb, IOR _ior, PolicyList policies)
	{
		this.orb = orb;
		// A client-side delegate starts with the current IOR equal to the original until a forward
		// changes it.
		this.ior = orig_ior = _ior;
		this.policies = policies;
	}


	/**
	 * Create an ObjectDelegate for the server side.
	 */
	ObjectDelegate(ORB orb, POAImpl poa, byte[] oid, String repository_id, PolicyList policies)
	{
		this.orb = orb;
		this.poa = poa;
		this.oid = oid;
		this.repository_id = repository_id;
		this.policies = policies;
	}

	/** per-thread retry state; a null value means retry is allowed  */
	private ThreadLocal retryState = null;
	private String repository_id;

	private synchronized void setRetry(boolean retry)
	{
		// No ThreadLocal yet already means "retry allowed", so nothing needs to be created to
		// record that.
		if (retryState == null && retry)
			return;

		if (retryState == null)
			retryState = new ThreadLocal();

		if (retry)
		{
			retryState.set(null);
		} else
		{
			retryState.set(this);
		}
	}

	private synchronized boolean getRetry()
	{
		boolean res = true;

		if (retryState == null)
			res = true;
		else if (retryState.get() == null)
			res = true;
		else
			res = false;

		return res;
	}

	private synchronized boolean getAndSetRetry(boolean retry)
	{
		boolean current = getRetry();

		if (current != retry)
			setRetry(retry);

		return current;
	}

	/**
	 * Get the interface definition object.
	 */
	public org.omg.CORBA.Object get_interface_def(org.omg.CORBA.Object self)
	{
		for (;;)
		{

			if (!is_local(self))
			{
				InterfaceDef obj = null;
				CdrInputStream _is = null;
				try
				{
					CdrOutputStream req = (CdrOutputStream) request(self, "_interface", true);
					_is = (CdrInputStream) invoke(self, req);
					return InterfaceDefHelper.read(_is);
				} catch (ApplicationException ex)
				{
					// The built-in operations have no user exceptions, so any ApplicationException
					// is treated as fatal by the ORB. The loop only continues if __fatal returns.
					orb.__fatal(ex);
					continue;
				} catch (RemarshalException ex)
				{
					// invoke already reset or forwarded this delegate, so the next pass may choose
					// the local or the remote path again.
					continue;
				} finally
				{
					releaseReply(self, _is);
				}
			} else
			{
				L servantObject = (L) servant_preinvoke(self, "_interface", null);

				if (servantObject != null)
				{
					try
					{
						return A.get_interface(servantObject.original_servant);
					} finally
					{
						servant_postinvoke(self, servantObject);
					}
				} else
				{
					continue;
				}
			}
		}
	}

	/**
	 * Duplicate this object delegate.
	 */
	public org.omg.CORBA.Object duplicate(org.omg.CORBA.Object self)
	{
		// References are not counted, so duplicate returns the same object and release does
		// nothing.
		return self;
	}

	/**
	 * Release this object delegate.
	 */
	public void release(org.omg.CORBA.Object self)
	{
	}

	/**
	 * Compare for type equivalence of this delegate and the obj.
	 */
	public boolean is_a(org.omg.CORBA.Object self, String logical_type_id)
	{
		if (log.isDebugEnabled())
		{
			log.debug("is_a " + logical_type_id);
		}
		// Every object is a CORBA Object. Checking this first, then the stub's own ids and the IOR
		// type id, avoids a remote _is_a call in the common cases.
		if (logical_type_id.equals("IDL:omg.org/CORBA/Object:1.0"))
		{
			if (log.isDebugEnabled())
			{
				log.debug("is_a org.omg.CORBA.Object => true");
			}
			return true;
		}
		String[] ids = ((ObjectImpl) self)._ids();
		for (int i = 0; i < ids.length; ++i)
		{
			if (log.isDebugEnabled())
			{
				log.debug("is_a ids[" + i + "] =" + ids[i]);
			}
			if (ids[i].equals(logical_type_id))
				return true;
		}
		if (log.isDebugEnabled())
		{
			log.debug("is_a ior.type_id =" + __origIOR().type_id);
		}
		if (logical_type_id.equals(__origIOR().type_id))
			return true;

		for (;;)
		{
			if (!is_local(self))
			{
				Object result = null;
				CdrInputStream _is = null;
				if (log.isDebugEnabled())
					log.debug("invoking remote _is_a");
				try
				{
					CdrOutputStream _os = (CdrOutputStream) request(self, "_is_a", true);
					_os.write_string(logical_type_id);
					_is = (CdrInputStream) invoke(self, _os);
					boolean boolResult = _is.read_boolean();
					if (log.isDebugEnabled())
						log.debug("invoking remote _is_a => " + boolResult);
					return boolResult;
				} catch (ApplicationException _ex)
				{
					orb.__fatal(_ex);
					continue;
				} catch (RemarshalException _ex)
				{
					continue;
				} finally
				{
					releaseReply(self, _is);
				}
			} else
			{
				if (log.isDebugEnabled())
					log.debug("invoking local _is_a");
				L servantObject = (L) servant_preinvoke(self, "_interface", null);
				if (servantObject != null)
				{
					try
					{
						boolean result = servantObject.original_servant._is_a(logical_type_id);
						if (log.isDebugEnabled())
							log.debug("invoking local _is_a => " + result);
						return result;
					} finally
					{
						servant_postinvoke(self, servantObject);
					}
				} else
				{
					continue;
				}
			}
		}
	}

	/**
	 * Determine if this delegate is dead.
	 */
	public boolean non_existent(org.omg.CORBA.Object self)
	{
		for (;;)
		{
			if (!is_local(self))
			{
				Object result = null;
				CdrInputStream _is = null;
				try
				{
					CdrOutputStream _os = (CdrOutputStream) request(self, "_non_existent", true);
					_is = (CdrInputStream) invoke(self, _os);
					boolean boolResult = _is.read_boolean();
					return boolResult;
				} catch (ApplicationException _ex)
				{
					orb.__fatal(_ex);
					continue;
				} catch (RemarshalException _ex)
				{
					continue;
				} finally
				{
					releaseReply(self, _is);
				}
			} else
			{
				L servantObject = (L) servant_preinvoke(self, "_interface", null);
				if (servantObject != null)
				{
					try
					{
						boolean result = servantObject.original_servant._non_existent();
						return result;
					} finally
					{
						servant_postinvoke(self, servantObject);
					}
				} else
				{
					continue;
				}
			}
		}
	}

	/**
	 * Compare this delegate with obj for equality in terms of reference.
	 */
	public boolean is_equivalent(org.omg.CORBA.Object self, org.omg.CORBA.Object obj)
	{
		if (obj == null)
			return false;
		if (self == obj)
			return true;
		// A LocalObject has no ObjectDelegate, so the cast below would fail for it.
		if (self instanceof LocalObject || obj instanceof LocalObject)
			return false;
		// Assumes every non-local object passed in uses this delegate class.
		ObjectDelegate other = (ObjectDelegate) ((ObjectImpl) obj)._get_delegate();
		if (other == this)
			return true;

		synchronized (this)
		{
			// Compares original IORs, so two references stay equivalent after a temporary forward
			// of either one.
			return orb.__equivalent(this.__origIOR(), other.__origIOR());
		}
	}

	/**
	 * Get a hash code for this delegate.
	 */
	public int hash(org.omg.CORBA.Object self, int maximum)
	{
		synchronized (this)
		{
			// Based on the original IOR, so the hash is unchanged by temporary forwards. A
			// permanent forward replaces that IOR and can change the hash.
			return orb.__hash(__origIOR(), maximum);
		}
	}

	/**
	 * Create a request with argument list and result.
	 */
	public Request create_request(org.omg.CORBA.Object object, Context context, String operation, NVList arg_list,
			NamedValue result)
	{
		return new RequestImpl(orb, (ObjectImpl) object, operation, context, (NamedValueList) arg_list,
				(qb) result);
	}

	/**
	 * Create a request with argument list, result, list of exceptions, and list
	 * of contexts.
	 */
	public Request create_request(org.omg.CORBA.Object object, Context context, String operation, NVList arg_list,
			NamedValue result, ExceptionList exceptions, ContextList contexts)
	{
		return new RequestImpl(orb, (ObjectImpl) object, operation, context, (NamedValueList) arg_list,
				(qb) result, (P) exceptions, contexts);
	}

	/**
	 * Create a request with the specified operation.
	 */
	public Request request(org.omg.CORBA.Object object, String operation)
	{
		return new RequestImpl(orb, (ObjectImpl) object, operation);
	}

	/**
	 * Create an OutputStream into which the request parameters can be marshalled.
	 */
	public OutputStream request(org.omg.CORBA.Object object, String operation, boolean retry) {

		boolean beforeFirstCall = getAndSetRetry(true);

		if (log.isDebugEnabled())
		{
			log.debug("request(" + operation + ") retry=" + beforeFirstCall);
		}

		while (true)
		{

			B client_profile = __getClientProfileIterator(object);
			try
			{
				CdrOutputStream out = client_profile.setupRequest(object, operation, retry);

				// Restores the no-retry state that getAndSetRetry cleared, so the following invoke
				// will not retry again. Without this, a request marshalled after a
				// RemarshalException would get a second retry.
				if (!beforeFirstCall)
					setRetry(false);

				return out;
			} catch (y ex)
			{
				__effectuateLocationForward(ex);
			} catch (x ex)
			{
				SystemException linkedException = ex.getLinkedException();
				if (com.obnefen.eas.a.Logging.isDebugEnabled(log)) {
					log.debug(
							"handling exception. retry="+beforeFirstCall+"; mode="+
							(linkedException.completed == org.omg.CORBA.CompletionStatus.COMPLETED_NO ? "no" :
								linkedException.completed == org.omg.CORBA.CompletionStatus.COMPLETED_YES ? "yes" : "maybe"));
				}
				__resetProfileIterator();


				// Only a failure known not to have reached the servant (COMPLETED_NO) on a first
				// attempt is retried, and only once, because beforeFirstCall is then cleared. A
				// failure whose completion is MAYBE or YES is always rethrown so the operation is
				// never run twice.
				if (beforeFirstCall)
					if (ex.completed == org.omg.CORBA.CompletionStatus.COMPLETED_NO)
					{
						beforeFirstCall = false;
						continue;
					}

				orb.__debugPrintProfiles(__ior());

				throw linkedException;
			}
		}
	}

	/**
	 * Reset the local iteration state of this object delegate.
	 */
	public void __resetProfileIterator()
	{
		synchronized (this)
		{
			profileIter = null;
			// Drops any temporary forward and any cached local or remote decision. The next call
			// therefore starts again from the original IOR's profiles.
			ior = __origIOR();
			servantObject = null;
			certainlyRemote = false;
		}
	}

	/**
	 * Effectuate the new location of this object.
	 */
	public void __effectuateLocationForward(y ex)
	{
		synchronized (this)
		{
			ior = ex.getIor();
			// Only a permanent forward replaces the original IOR. Hashing, equivalence,
			// marshalling and later resets then use the new location.
			if (ex.isPermanent())
			{
				orig_ior = ior;
			}
			// The iterator was built from the old IOR, so it is discarded and rebuilt on the next
			// call.
			profileIter = null;
			certainlyRemote = false;
		}
	}

	/**
	 * Invoke a request represented by an OutputStream and obtain a response
	 * in an InputStream.
	 */
	public InputStream invoke(org.omg.CORBA.Object self, OutputStream os) throws ApplicationException, RemarshalException
	{
		boolean retry = getRetry();

		if (log.isDebugEnabled())
		{
			log.debug("invoke retry=" + retry);
		}

		B iter = __getClientProfileIterator(self);

		try
		{
			CdrInputStream res = iter.invoke(self, (CdrOutputStream) os);
			// pass the codebase of the selected profile on to the reply
			if (res != null)
				res.__setCodeBase(__getCodebaseFromComponents(iter.getSelectedProfile((CdrOutputStream) os).components));
			return res;
		} catch (x ex)
		{
			__resetProfileIterator();

			if (com.obnefen.eas.a.Logging.isDebugEnabled(log)) {
				log.debug("Serious communication exception completion = "+
						(ex.completed ==CompletionStatus.COMPLETED_YES ? "YES" : ex.completed == CompletionStatus.COMPLETED_NO ? "NO" : "MAYBE"));
			}

			// A COMPLETED_NO failure with retry still allowed becomes a RemarshalException, so the
			// stub marshals and sends the call again. The retry is then used up for this thread.
			if (!retry || ex.completed != CompletionStatus.COMPLETED_NO)
			{
				throw ex.getLinkedException();
			}
			else
				retry = false;

		} catch (y ex)
		{
			__effectuateLocationForward(ex);
		}

		// disallow further retries on this thread
		if (!retry)
			setRetry(false);

		throw new RemarshalException();
	}

	/**
	 * Release the resources associated with the InputStream returned by invoke().
	 * Nothing needs to be released here.
	 */
	public void releaseReply(org.omg.CORBA.Object self, InputStream is)
	{
	}

	/**
	 * Get the policy corresponding to policy type for this object.
	 */
	public org.omg.CORBA.Policy get_policy(org.omg.CORBA.Object self, int type)
	{
		return policies.get(type);
	}

	/**
	 * Get the domain managers associated with this object. Not supported.
	 */
	public DomainManager[] get_domain_managers(org.omg.CORBA.Object self)
	{
		throw new NO_IMPLEMENT();
	}

	/**
	 * Create a new reference that has the same original IOR as this delegate,
	 * but different policies. The state of this ObjectDelegate is not changed.
	 * 
	 * @param self
	 *            the object
	 * @param overrides
	 *            are the overrides for the new object
	 * @param set_add
	 *            indicates whether the overrides replace (SET_OVERRIDE) or
	 *            are added to (ADD_OVERRIDE) the current policies.
	 * @return the new object reference
	 */
	public org.omg.CORBA.Object set_policy_override(
			org.omg.CORBA.Object self,
			Policy[] overrides,
			SetOverrideType set_add)
	{
		PolicyList policyList;

		if (set_add == SetOverrideType.SET_OVERRIDE) {
			policyList = new PolicyList(overrides, true);
		} else {
			policyList = policies.addOverride(overrides);
		}

		// Built from the original IOR, so a temporary forward of this reference is not carried
		// over to the new one.
		ObjectDelegate delegate = new ObjectDelegate(this.orb, this.__origIOR(), policyList);

		return new ObjectRef(delegate);
	}

	// /////////////////////////////////////////////////////////////////////
	// ORB API
	// /////////////////////////////////////////////////////////////////////
	/**
	 * Get the parent ORB for this object.
	 */
	public org.omg.CORBA.ORB orb(org.omg.CORBA.Object self)
	{
		return orb;
	}

	/**
	 * Does the object implement a local servant.
	 */
	public synchronized boolean is_local(org.omg.CORBA.Object self)
	{
		if (log.isDebugEnabled())
		{
			log.debug("is_local " + self);
		}

		if (certainlyRemote)
		{
			if (log.isDebugEnabled())
			{
				log.debug("is_local ==> false [certainlyRemote == true]");
			}
			return false;
		}
		if (servantObject != null && !servantObject.isDeactivated())
		{
			if (log.isDebugEnabled())
			{
				log.debug("is_local ==> true [servantObject != null]");
			}
			return true;
		} else
		{
			// Follows a chain of forwards when looking up a local servant. The old value is
			// compared before the increment, so 100 forwards are followed and the 101st raises
			// COMM_FAILURE.
			int maxForwards = 0;
			for (;;)
			{
				try
				{
					servantObject = orb.__getServantObject(__ior(), policies);

				} catch (y lf)
				{
					ior = lf.getIor();
					if (lf.isPermanent())
						orig_ior = ior;
					profileIter = null;
					certainlyRemote = false;
					if ((maxForwards++) == 100)
						throw A.systemException(new COMM_FAILURE("More than 100 successive forwards?"));
					continue;
				}
				if (servantObject != null)
				{
					// Local calls never go through invoke, so any no-retry state left from an
					// earlier remote attempt on this thread is cleared.
					setRetry(true);

					if (log.isDebugEnabled())
					{
						log.debug("is_local ==> true [found local servant]");
					}
					return true;
				} else
				{
					if (log.isDebugEnabled())
					{
						log.debug("is_local ==> false [no local servant]");
					}
					// Cached until a reset or a location forward clears it, so later calls skip
					// the servant lookup.
					certainlyRemote = true;
					return false;
				}
			}
		}
	}

	/**
	 * Perform a preinvoke for a local invocation.
	 */
	public ServantObject servant_preinvoke(
			org.omg.CORBA.Object self,
			String method,
			Class expectedType)
	{
		ServantObject res = null;

		// Works on a local copy because another thread may set the field to null while this method
		// runs.
		L servantObject = this.servantObject;
		if (servantObject != null)
		{
			if (log.isDebugEnabled())
			{
				log.debug("servant_preinvoke [servantObject != null]");
			}
			if (!servantObject.isDeactivated())
			{
				if (log.isDebugEnabled())
				{
					log.debug("servant_preinvoke [servantObject active]");
				}
				if (!servantObject.mediated)
				{

					if (log.isDebugEnabled())
					{
						log.debug("servant_preinvoke [not mediated]");
					}

					res = servantObject;
				} else
				{
					if (log.isDebugEnabled())
					{
						log.debug("servant_preinvoke [mediated]");
					}

					res = servantObject.preinvoke(method);
				}
				if (res != null && expectedType != null && !expectedType.isInstance(res.servant))
				{
					if (log.isDebugEnabled())
					{
						log.debug("servant_preinvoke [wrong result]: " + res.servant);
					}
					// A servant of the wrong type is never used. The object is marked remote and
					// null is returned, so callers that loop call is_local again and take the
					// remote path.
					certainlyRemote = true;
					res = null;
				}
			} else
			{
				if (log.isDebugEnabled())
				{
					log.debug("servant_preinvoke [setting servantObject = null]");
				}
				// A deactivated servant is dropped, so the next is_local looks up the servant
				// again.
				synchronized (this)
				{
					this.servantObject = null;
				}
			}
		}
		if (log.isDebugEnabled())
		{
			log.debug("servant_preinvoke => " + res);
		}

		return res;
	}

	/**
	 * Perform the post invoke action to a prior servant_preinvoke
	 */
	public void servant_postinvoke(org.omg.CORBA.Object self, ServantObject servant_org)
	{
		L servant = (L) servant_org;
		// Only mediated servants were given a preinvoke in servant_preinvoke, so only they get the
		// matching postinvoke.
		if (servant.mediated)
		{
			((L) servant).postinvoke();
		}
	}

	/**
	 * Get the codebase for this object.
	 * @return the codebase component of the first profile of the IOR
	 *         that has one, or null if none has.
	 */
	public String get_codebase(org.omg.CORBA.Object self)
	{
		// Only a non-null codebase is cached, so an IOR without one is searched again on every
		// call.
		if (codebase != null)
			return codebase;

		// make sure the original IOR is created
		__origIOR();

		// search the profiles for a codebase component
		if (log.isDebugEnabled())
			log.debug("codebase in " + __ior().type_id);
		for (int i = 0; i < __ior().profiles.length; i++)
		{

			if (log.isDebugEnabled())
				log.debug("profiletag[" + i + "]=" + __ior().profiles[i].tag);

			if (__ior().profiles[i].tag == TAG_MULTIPLE_COMPONENTS.value)
			{
				byte[] bites = __ior().profiles[i].profile_data;
				CdrInputStream inputStream = new CdrInputStream(new e(bites, 0, bites.length), orb, false);
				// Profile data is a CDR encapsulation, which starts with its own byte-order flag.
				inputStream.__readEndian();
				TaggedComponent[] components = MultipleComponentProfileHelper.read(inputStream);
				codebase = __getCodebaseFromComponents(components);
				if (codebase != null)
					return codebase;
			} else
			{
				if (__ior().profiles[i].tag == TAG_INTERNET_IOP.value)
				{
					byte[] bites = __ior().profiles[i].profile_data;
					CdrInputStream inputStream = new CdrInputStream(new e(bites, 0, bites.length), orb, false);
					inputStream.__readEndian();
					ProfileBody_1_0 pb_1_0 = ProfileBody_1_0Helper.read(inputStream);
					// components follow the profile body from IIOP 1.1 on
					if (pb_1_0.iiop_version.minor > 0)
					{
						TaggedComponent components[] = TaggedComponentSeqHelper.read(inputStream);
						codebase = __getCodebaseFromComponents(components);
						if (codebase != null)
							return codebase;
					}
				}
			}
		}

		if (log.isDebugEnabled())
			log.debug("found no codebase in IOR");

		return null;
	}

	String __getCodebaseFromComponents(TaggedComponent[] components)
	{
		if (components == null)
		{
			if (log.isDebugEnabled())
				log.debug("selected profile has no components");
			return null;
		}
		for (int j = 0; j < components.length; j++)
		{
			if (components[j].tag == TAG_JAVA_CODEBASE.value)
			{

				byte[] bites = components[j].component_data;
				CdrInputStream inputStream = new CdrInputStream(new e(bites, 0, bites.length), orb, false);
				inputStream.__readEndian();
				// Only the first TAG_JAVA_CODEBASE component is read. An empty string is logged as
				// an error and returned as null, so the caller goes on to the next profile.
				String codebase = inputStream.read_string();
				if (codebase != null && codebase.length() == 0)
				{
					log.error("found empty codebase in profile");
					codebase = null;
				} else if (log.isDebugEnabled())
				{
					log.debug("found codebase in profile: " + codebase);
				}
				return codebase;
			}
		}
		if (log.isDebugEnabled())
			log.debug("found no codebase in profile");
		return null;
	}

	B __getClientProfileIterator(org.omg.CORBA.Object self)
	{
		if (profileIter == null)
		{
			// Built lazily from both the current and the original IOR. Forwards and resets set it
			// to null to force a rebuild.
			profileIter = new B(orb, __ior(), __origIOR(), policies);
		}
		return profileIter;
	}

	boolean __handleException(org.omg.CORBA.Object self, Exception ex, boolean beforeFirstCall)
	{
		if (ex instanceof y)
		{
			y lf = (y) ex;
			synchronized (this)
			{
				this.ior = lf.getIor();
				if (lf.isPermanent())
				{
					this.orig_ior = ior;
				}
				this.profileIter = null;
				this.certainlyRemote = false;
			}
			// After a forward, retrying is allowed only if the call had not been attempted yet.
			return beforeFirstCall;
		}
		else
		{
			if (ex instanceof x)
			{
				x otherEx = (x) ex;

				SystemException linkedException = otherEx.getLinkedException();
				profileIter = null;
				this.certainlyRemote = false;
				this.ior = __origIOR();
				this.servantObject = null;

				log.debug(
						"handling exception. retry="+beforeFirstCall+"; mode="+
						(otherEx.completed == org.omg.CORBA.CompletionStatus.COMPLETED_NO ? "no" :
							otherEx.completed == org.omg.CORBA.CompletionStatus.COMPLETED_YES ? "yes" : "maybe"));

				// Only a COMPLETED_NO COMM_FAILURE, TRANSIENT or NO_RESPONSE before the first call
				// returns instead of throwing. Every other remote failure rethrows its linked
				// exception.
				if (beforeFirstCall)
				{
					if (otherEx.completed == org.omg.CORBA.CompletionStatus.COMPLETED_NO)
					{
						if (linkedException instanceof COMM_FAILURE
								|| linkedException instanceof TRANSIENT
								|| linkedException instanceof NO_RESPONSE)
						{
							return false;
						} else
						{
							throw linkedException;
						}
					} else
					{
						throw linkedException;
					}
				} else
				{
					throw linkedException;
				}

			} else
			{
				if (ex instanceof SystemException)
				{
					throw (SystemException) ex;
				} else
				{
					if (ex instanceof UserException)
					{
						orb.__fatal(ex);
					} else
					{
						if (ex instanceof RuntimeException)
						{
							throw (RuntimeException) ex;
						} else
						{
							orb.__fatal(ex);
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Marshal the IOR for this delegate onto outputStream.
	 */
	void __marshalIOR(CdrOutputStream outputStream)
	{
		// Always writes the original IOR, never a forwarded one.
		IORHelper.write(outputStream, this.__origIOR());
	}

	/**
	 * Get the actually used IOR, defaulting to the original IOR.
	 */
	public IOR __ior()
	{
		if (ior == null)
		{
			ior = __origIOR();
		}
		return ior;
	}

	/**
	 * Get the original IOR of the object, creating it from the POA and the
	 * object ID if needed.
	 */
	public IOR __origIOR()
	{
		if (orig_ior == null)
		{
			// Only server-side delegates have a POA. A client-side delegate depends on the IOR
			// given to its constructor being non-null.
			orig_ior = poa.__createIOR(poa.__getKey(oid), repository_id);
		}
		return orig_ior;
	}

	/**
	 * Get the user data associated with this delegate.
	 * 
	 * @return The stored user data
	 */
	public Object __getUserData()
	{
		return userData;
	}

	/**
	 * Set custom data associated with delegate.
	 *
	 * @param object
	 *            custom data
	 */
	public void __setUserData(Object object)
	{
		this.userData = object;
	}

	/**
	 * Set the local servant object for this delegate at poa associated with the
	 * objectID objectId and the servant servant.
	 */
	public void __setServantObject(POA poa, byte[] objectID, Servant servant)
	{
		this.servantObject = new L((POAImpl) poa, objectID, servant);
	}
}
