package dk.allavan.corba.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.OBJ_ADAPTER;
import org.omg.PortableServer.Current;
import org.omg.PortableServer.ForwardRequest;
import org.omg.PortableServer.ServantActivator;
import org.omg.PortableServer.ServantLocator;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.ServantManager;
import org.omg.PortableServer.POAPackage.ObjectAlreadyActive;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;
import org.omg.PortableServer.ServantLocatorPackage.CookieHolder;

/**
 * Maps the object ids of a POA to servants: the active object map for the RETAIN policy, and
 * the servant locator for NON_RETAIN with a servant manager. {@link #make} picks the mapper
 * that fits the POA's policies.
 */
class K {

    /** An object id usable as a map key. */
    static final class ObjectId {
        final byte[] oid;
        private final int hash;

        ObjectId(byte[] oid) {
            this.oid = oid;
            this.hash = Arrays.hashCode(oid);
        }

        public boolean equals(Object obj) {
            return obj instanceof ObjectId && Arrays.equals(oid, ((ObjectId) obj).oid);
        }

        public int hashCode() {
            return hash;
        }
    }

    /** An entry of the active object map, with the local servant objects handed out for it. */
    static final class Entry {
        final Servant servant;
        final List servantObjects = new ArrayList();

        Entry(Servant servant) {
            this.servant = servant;
        }

        Servant getServant() {
            return servant;
        }
    }

    N policies;
    ORB orb;
    POAImpl poa;
    ServantManager servantManager;

    /** ObjectId -> Entry */
    final Map active = new HashMap();
    /** Servant -> ObjectId, kept for the UNIQUE_ID policy */
    final Map servantIds = new HashMap();

    K() {
    }

    K(N policies, ORB orb, POAImpl poa) {
        this.policies = policies;
        this.orb = orb;
        this.poa = poa;
    }

    /**
     * Gives a servant that has none the ORB's servant delegate, so it can answer _is_a,
     * _this_object and the like.
     */
    void associate(Servant servant) {
        try {
            servant._get_delegate();
        } catch (org.omg.CORBA.BAD_INV_ORDER ex) {
            orb.set_delegate(servant);
        }
    }

    static K make(N policies, ORB orb, POAImpl poa) {
        if (policies.hasUseDefaultServantPolicy()) {
            if (policies.hasRetainPolicy())
                return new DefaultServantPoa(policies, orb, poa);
            return new DefaultServantStrategy(policies, orb, poa);
        }
        if (policies.hasUseServantManagerPolicy() && policies.hasRetainPolicy())
            return new EtherealizingMapper(policies, orb, poa);
        return new K(policies, orb, poa);
    }

    void setServantManager(ServantManager manager) {
        this.servantManager = manager;
    }

    synchronized void activate(byte[] oid, Servant servant) throws ObjectAlreadyActive, WrongPolicy {
        if (!policies.hasRetainPolicy())
            throw new WrongPolicy();
        ObjectId id = new ObjectId(oid);
        if (active.containsKey(id))
            throw new ObjectAlreadyActive();
        associate(servant);
        active.put(id, new Entry(servant));
        if (policies.hasUniqueIdPolicy())
            servantIds.put(servant, id);
    }

    void deactivate(POAImpl poa, byte[] oid) throws ObjectNotActive, WrongPolicy {
        if (!policies.hasRetainPolicy())
            throw new WrongPolicy();
        ObjectId id = new ObjectId(oid);
        Entry entry;
        synchronized (this) {
            entry = (Entry) active.get(id);
        }
        if (entry == null)
            throw new ObjectNotActive();
        __deactivate(poa, id, entry);
    }

    /**
     * Removes the entry and marks the local servant objects of it deactivated.
     */
    void __deactivate(POAImpl poa, ObjectId oid, Entry entry) {
        synchronized (this) {
            active.remove(oid);
            if (oid.equals(servantIds.get(entry.servant)))
                servantIds.remove(entry.servant);
        }
        synchronized (entry.servantObjects) {
            for (Iterator it = entry.servantObjects.iterator(); it.hasNext();)
                ((L) it.next()).deactivated = true;
        }
    }

    /**
     * Called for each servant leaving the map; mappers with a servant activator hand it back.
     */
    protected void etherealize(ObjectId oid, POAImpl poa, Servant servant, boolean remaining) {
    }

    /**
     * Deactivates all entries, etherealizing them when asked.
     */
    void destroy(POAImpl poa, boolean etherealize_objects) {
        Map.Entry[] entries;
        synchronized (this) {
            entries = (Map.Entry[]) active.entrySet().toArray(new Map.Entry[active.size()]);
        }
        for (int i = 0; i < entries.length; i++) {
            ObjectId id = (ObjectId) entries[i].getKey();
            Entry entry = (Entry) entries[i].getValue();
            __deactivate(poa, id, entry);
            if (etherealize_objects)
                etherealize(id, poa, entry.servant, true);
        }
    }

    /**
     * The id of an active servant, or null (the UNIQUE_ID policy is needed to look it up).
     */
    synchronized byte[] servant_to_id(Servant servant, Current current) {
        ObjectId id = (ObjectId) servantIds.get(servant);
        return id == null ? null : id.oid;
    }

    synchronized Servant id_to_servant(byte[] oid, boolean findoid) {
        Entry entry = (Entry) active.get(new ObjectId(oid));
        return entry == null ? null : entry.servant;
    }

    /**
     * The servant for a request: from the active object map, else from the servant manager.
     */
    Servant locate(byte[] oid, POAImpl poa, String operation, CookieHolder cookie) throws y {
        Servant s = id_to_servant(oid, true);
        if (s != null)
            return s;
        if (servantManager == null) {
            if (policies.hasUseServantManagerPolicy())
                throw new OBJ_ADAPTER("no servant manager");
            throw new OBJECT_NOT_EXIST();
        }
        try {
            if (servantManager instanceof ServantLocator) {
                Servant located = ((ServantLocator) servantManager).preinvoke(oid, poa, operation, cookie);
                if (located != null)
                    associate(located);
                return located;
            }
            if (servantManager instanceof ServantActivator) {
                Servant servant = ((ServantActivator) servantManager).incarnate(oid, poa);
                if (servant != null) {
                    try {
                        activate(oid, servant);
                    } catch (ObjectAlreadyActive ex) {
                        return id_to_servant(oid, true);
                    } catch (WrongPolicy ex) {
                        throw new OBJ_ADAPTER("servant activator on a NON_RETAIN POA");
                    }
                }
                return servant;
            }
        } catch (ForwardRequest fr) {
            throw new y(((ObjectDelegate) ((org.omg.CORBA.portable.ObjectImpl) fr.forward_reference)._get_delegate()).__ior(), false);
        }
        throw new OBJ_ADAPTER("unknown servant manager " + servantManager);
    }

    /**
     * A local servant object for a colocated call, or null when the object is not active here.
     */
    L getServantObject(POAImpl poa, byte[] oid, PolicyList key) throws y {
        Entry entry;
        synchronized (this) {
            entry = (Entry) active.get(new ObjectId(oid));
        }
        if (entry == null)
            return null;
        L so = new L(poa, oid, entry.servant);
        synchronized (entry.servantObjects) {
            entry.servantObjects.add(so);
        }
        return so;
    }

    /** Nothing to prepare for a servant found in the map; subclasses may hook in. */
    void preinvoke(byte[] oid) {
    }

    /**
     * Gives a located servant back to its servant locator.
     */
    void postinvoke(POAImpl poa, Servant servant, String method, byte[] oid, Object cookie) {
        if (!policies.hasRetainPolicy() && servantManager instanceof ServantLocator)
            ((ServantLocator) servantManager).postinvoke(oid, poa, method, cookie, servant);
    }
}
