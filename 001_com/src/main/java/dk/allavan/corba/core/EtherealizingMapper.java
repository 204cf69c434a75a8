package dk.allavan.corba.core;

import java.util.Iterator;

import org.omg.PortableServer.ServantActivator;
import org.omg.PortableServer.Servant;

/**
 * Mapper of a RETAIN POA with a servant activator: servants leaving the active object map are
 * handed back to the activator.
 */
class EtherealizingMapper extends K {

    EtherealizingMapper(N policies, ORB orb, POAImpl poa) {
        super(policies, orb, poa);
    }

    void __deactivate(POAImpl poa, ObjectId oid, Entry entry) {
        super.__deactivate(poa, oid, entry);
        etherealize(oid, poa, entry.getServant(), false);
    }

    /**
     * On destroy the servants are etherealized here once, with remaining_activations set.
     */
    void destroy(POAImpl poa, boolean etherealize_objects) {
        Object[] ids;
        Object[] entries;
        synchronized (this) {
            ids = active.keySet().toArray();
            entries = active.values().toArray();
        }
        for (int i = 0; i < ids.length; i++) {
            ObjectId id = (ObjectId) ids[i];
            Entry entry = (Entry) entries[i];
            super.__deactivate(poa, id, entry);
            if (etherealize_objects)
                etherealize(id, poa, entry.getServant(), true);
        }
    }

    /**
     * cleanup is true while the POA is being destroyed; the activator is also told whether the
     * servant still serves other ids.
     */
    protected void etherealize(ObjectId oid, POAImpl poa, Servant servant, boolean cleanup) {
        if (servantManager instanceof ServantActivator) {
            boolean remaining = false;
            synchronized (this) {
                for (Iterator it = active.values().iterator(); it.hasNext() && !remaining;)
                    remaining = ((Entry) it.next()).getServant() == servant;
            }
            ((ServantActivator) servantManager).etherealize(oid.oid, poa, servant, cleanup, remaining);
        }
    }

    public void etherealize(POAImpl poa) {
        destroy(poa, true);
    }
}
