/*
 * Maps every object id of a POA to that POA's single default servant, so explicit activation and
 * deactivation are refused with WrongPolicy. During requests, locate needs the use-default-servant
 * policy and a non-null default servant, while servant_to_id can map back to an id only from
 * inside a server invocation on that same servant.
 */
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

class DefaultServantStrategy extends K {

    N policies;
    POAImpl poa;
    ORB orb;

    DefaultServantStrategy(N policies, ORB orb, POAImpl poa) {
        this.policies = policies;
        this.poa = poa;
        this.orb = orb;
    }

    /**
     * Clears the default servant of the POA passed in, not of the poa field; etherealize is
     * ignored.
     */
    void destroy(POAImpl poa, boolean etherealize) {
	poa.defaultServant = null;
    }

    void deactivate(POAImpl poa, byte[] oid) throws WrongPolicy {
	throw new WrongPolicy();
    }

    void activate(byte[] oid, Servant servant) throws ObjectAlreadyActive, WrongPolicy {
	throw new WrongPolicy();
    }

    byte[] servant_to_id(Servant servant, Current current) {
        ServerCurrent ci = (ServerCurrent)current;
	// The id comes from the current invocation, so null is returned unless an invocation is active
	// and is dispatching this exact servant (reference comparison).
	if (!ci.__serverInvocationActive() || servant!=ci.__getServant()) return null;
	try { return ci.get_object_id(); } catch (NoContext nc) { orb.__fatal(nc); }
	return null;
    }

    Servant id_to_servant(byte[] oid, boolean exists) {
	return poa.defaultServant;
    }

    Servant locate(byte[] oid, POAImpl adapter, String method, CookieHolder cookie) throws y {
	if (!policies.hasUseDefaultServantPolicy())
	        throw new OBJECT_NOT_EXIST();

        if (adapter.defaultServant==null)
            throw new OBJ_ADAPTER("no default servant");

	return adapter.defaultServant;
    }

    L getServantObject(POAImpl poa, byte[] oid, PolicyList key) throws y {
	throw new NO_IMPLEMENT();
    }

    void preinvoke(byte[] oid) {}
    void postinvoke(POAImpl poa, Servant servant, String method, byte[] oid, Object cookie) {}


}
