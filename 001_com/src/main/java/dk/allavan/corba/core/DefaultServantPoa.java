/*
 * Makes servant lookups fall back to the POA's default servant: id_to_servant and locate try the
 * superclass first, then use poa.defaultServant when the default-servant policy is set.
 * servant_to_id maps the default servant to an id only while it is serving a request, taking the
 * id from the current invocation. Deactivation reads the servant before the superclass runs, then
 * passes it to etherealize, which does nothing here but can be overridden.
 */
package dk.allavan.corba.core;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.CurrentPackage.NoContext;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/**
 * Implements the USE_DEFAULT_SERVANT policy.
 */
class DefaultServantPoa extends K
{
    DefaultServantPoa(N policies, ORB orb, POAImpl poa)
    {
        super(policies, orb, poa);
    }

    void __deactivate(POAImpl poa, K.ObjectId oid,
            K.Entry entry)
    {
        // The servant is taken from the entry before the base deactivation runs, so etherealize
        // receives the servant that the entry held at that point.
        Servant s = entry.getServant();
        super.__deactivate(poa, oid, entry);
        etherealize(oid, poa, s, false);
    }

    protected void etherealize(K.ObjectId oid, POAImpl poa, Servant servant,
            boolean remaining)
    {
    }

    public void destroy(POAImpl poa, boolean etherealize_objects)
    {
        super.destroy(poa, etherealize_objects);
    }

    public void etherealize(POAImpl poa)
    {
        destroy(poa, true);
    }

    byte[] servant_to_id(Servant servant, Current current)
    {
        byte[] oid = super.servant_to_id(servant, current);
        Servant def = poa.defaultServant;
        // Only the default servant itself can be mapped here, and any other unmapped servant gets
        // null. The id comes from the request the servant is currently handling, so outside an
        // invocation, or while another servant is serving, oid stays null.
        if (oid == null && def != null)
        {
            if (def != servant)
                return null;

            ServerCurrent poacurrent = (ServerCurrent) current;

            if (poacurrent.__serverInvocationActive()
                    && servant == poacurrent.__getServant())
            {
                try
                {
                    oid = poacurrent.get_object_id();
                }
                catch (NoContext e)
                {
                    orb.__fatal(e);
                }
            }
        }
        
        return oid;
    }

    Servant id_to_servant(byte[] oid, boolean findoid)
    {
        Servant s = super.id_to_servant(oid, findoid);
        // The fallback applies only under the default-servant policy; without the policy, or with
        // no default servant set, the result stays null.
        if (s == null && policies.hasUseDefaultServantPolicy())
        {
            if (poa.defaultServant != null)
                s = poa.defaultServant;
        }
        return s;
    }

    public Servant locate(byte[] oid, POAImpl poa,
            String operation, CookieHolder cookie) throws y
    {
        Servant s = id_to_servant(oid, true);
        if (s != null)
            return s;

        // An unknown id under the default-servant policy with no default servant gives
        // OBJ_ADAPTER; without the policy it gives OBJECT_NOT_EXIST.
        if (policies.hasUseDefaultServantPolicy())
        {
            s = poa.defaultServant;
            if (poa.defaultServant != null)
                return s;
            else
                throw new OBJ_ADAPTER("no default servant");
        }
        else
        {
            throw new OBJECT_NOT_EXIST();
        }
    }
}
