package dk.allavan.corba.core;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.POAPackage.ObjectAlreadyActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/**
 * Every object id maps to the POA's single default servant. Explicit activation and deactivation
 * always raise WrongPolicy.
 */
class DefaultServantStrategy extends ServantStrategy {

    Policies policies;
    Poa poa;
    ORB orb;

    DefaultServantStrategy(Policies policies, ORB orb, Poa poa) {
        this.policies = policies;
        this.poa = poa;
        this.orb = orb;
    }

    void destroy(Poa poa, boolean etherealize) {
	// Only drops the default servant. The etherealize flag is not used.
	poa.defaultServant = null;
    }

    void deactivate(Poa poa, byte[] oid) throws WrongPolicy {
	throw new WrongPolicy();
    }

    void activate(byte[] oid, Servant servant) throws ObjectAlreadyActive, WrongPolicy {
	throw new WrongPolicy();
    }

    byte[] servant_to_id(Servant servant, Current current) {
        CurrentImpl ci = (CurrentImpl)current;
	// An id is returned only during an invocation that was dispatched to this same servant.
	// Otherwise the result is null.
	if (!ci.__serverInvocationActive() || servant!=ci.__getServant()) return null;
	// NoContext cannot arise once an active invocation was confirmed, so it is reported as fatal.
	try { return ci.get_object_id(); } catch (NoContext nc) { orb.__fatal(nc); }
	return null;
    }

    Servant id_to_servant(byte[] oid, boolean exists) {
	return poa.defaultServant;
    }

    Servant locate(byte[] oid, Poa adapter, String method, CookieHolder cookie) throws LocationForward {
	// The policy is checked first: without it the result is OBJECT_NOT_EXIST. With the policy but
	// no servant set, the result is OBJ_ADAPTER.
	if (!policies.hasUseDefaultServantPolicy())
	        throw new OBJECT_NOT_EXIST();

        if (adapter.defaultServant==null)
            throw new OBJ_ADAPTER("no default servant");

	return adapter.defaultServant;
    }

    LocalServant getServantObject(Poa poa, byte[] oid, DelegateImpl key) throws LocationForward {
	throw new NO_IMPLEMENT();
    }

    void preinvoke(byte[] oid) {}
    void postinvoke(Poa poa, Servant servant, String method, byte[] oid, Object cookie) {}


}
