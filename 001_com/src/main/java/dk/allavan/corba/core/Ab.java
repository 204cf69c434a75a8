/*
 * Implements a CORBA POAManager that moves between active, holding, discarding and inactive states
 * and passes each change on to its server manager and request adapter, both built in the
 * constructor over the given acceptors. POAs register through __addPOA and are kept in a
 * synchronized map keyed by POA name. An incoming object key is parsed and matched to a POA of
 * this manager or one found through the ORB, then turned into a servant object. A POA owned by
 * another manager, or a key the ORB maps to a root IOR, raises a y carrying the target IOR. Each
 * state change calls notifyAll, waking any thread waiting on this object.
 */
package dk.allavan.corba.core;

import com.obnefen.util.NameComponent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_INV_ORDER;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.TRANSIENT;
import org.omg.IOP.IOR;
import org.omg.PortableServer.POAManager;
import org.omg.PortableServer.POAManagerPackage.AdapterInactive;
import org.omg.PortableServer.POAManagerPackage.State;

public class Ab extends LocalObject implements POAManager {
    static Category log = Category.getInstance(Ab.class);

    ORB orb;
    /**
     * Keyed by the value of __getPOAName; synchronized because __locatePOA reads it without
     * holding this object's lock.
     */
    Map poas;
    /**
     * Once INACTIVE, every transition method and getAcceptors throws AdapterInactive, so a
     * deactivated manager cannot be brought back.
     */
    State state;
    Transport[] acceptors;
    Ib serverManager;
    String name;
    ServerAdapter adapter;
    int giop_major = 1;
    int giop_minor = 2;
    ob local;

    public Ab(ORB orb, String name, Transport[] acceptors) {
        this.orb = orb;
        this.name = name;
        this.acceptors = acceptors;
        poas = Collections.synchronizedMap(new HashMap());
        adapter = new PoaRequestHandler(this, orb);
        serverManager = new Ib(orb, acceptors, adapter);
    }

    public synchronized void activate() throws AdapterInactive {
        if (state == State.INACTIVE) {
            throw new AdapterInactive();
        }

        if (state == State.ACTIVE) {
            return;
        }

        // The state is set before the server manager and adapter are started, and a second
        // activate on an active manager returns without restarting them.
        state = State.ACTIVE;
        notifyAll();

        serverManager.activate();
        adapter.activate();
    }

    public synchronized void hold_requests(boolean wait_for_completion)
        throws AdapterInactive {
        if (state == State.INACTIVE) {
            throw new AdapterInactive();
        }

        if (state == State.HOLDING) {
            return;
        }

        state = State.HOLDING;
        notifyAll();

        serverManager.hold();
        adapter.activate();

        // The wait runs while this object's lock is held, so other transitions on this manager
        // block until all POAs have drained.
        if (wait_for_completion) {
            __waitForOutstandingRequests();
        }
    }

    public synchronized void discard_requests(boolean wait_for_completion)
        throws AdapterInactive {
        if (state == State.INACTIVE) {
            throw new AdapterInactive();
        }

        if (state == State.DISCARDING) {
            return;
        }

        state = State.DISCARDING;
        notifyAll();

        adapter.discard();

        if (wait_for_completion) {
            __waitForOutstandingRequests();
        }
    }

    public synchronized void deactivate(boolean etherealize_objects,
                                        boolean wait_for_completion)
        throws AdapterInactive {
        if (state == State.INACTIVE) {
            throw new AdapterInactive();
        }

        if (state == State.INACTIVE) {
            return;
        }

        state = State.INACTIVE;

        if (log.isDebugEnabled()) {
            log.debug("POAManager.deactivate requested, name=" + name);
        }

        // The server manager is destroyed before waiting and etherealizing; waiters are woken and
        // the ORB is told only after both are done.
        serverManager.destroy();

        if (wait_for_completion) {
            __waitForOutstandingRequests();
        }

        if (etherealize_objects) {
            for (POAImpl poa : (Collection<POAImpl>) poas.values()) {
                if (poa != null) {
                    poa.__etheralize();
                }
            }
        }

        notifyAll();

        orb.__poa_manager_deactivated(this);
    }

    public State get_state() {
        return state;
    }

    public Transport[] getAcceptors() throws AdapterInactive {
        if (state == State.INACTIVE) {
            throw new AdapterInactive();
        }

        return acceptors;
    }

    String getName() {
        return name;
    }

    /**
     * A thread that POACurrent reports as already inside an invocation through this manager gets
     * BAD_INV_ORDER, because it would be waiting on its own request. Otherwise each registered POA
     * is waited on in turn.
     */
    void __waitForOutstandingRequests() {
        try {
            ServerCurrent current = (ServerCurrent) orb.resolve_initial_references("POACurrent");

            if (current.__serverInvocationCurrent(this)) {
                throw new BAD_INV_ORDER();
            }
        } catch (InvalidName ex) {
            // do nothing - no current defined
        } catch (ClassCastException ex) {
            // do nothing - unexpected class named POACurrent
        }

        for (POAImpl poa : (Collection<POAImpl>) poas.values()) {
            if (poa != null) {
                poa.__waitForOutstandingRequests();
            }
        }
    }

    synchronized void __addPOA(POAImpl poa) {
        poas.put(poa.__getPOAName(), poa);
        orb.__register(poa);
    }

    synchronized void __removePOA(POAImpl poa) {
        poas.remove(poa.__getPOAName());
    }

    /**
     * Holding and discarding also count as not active, so callers get TRANSIENT in every state
     * except ACTIVE.
     */
    public void __checkActive() throws TRANSIENT {
        if (state != State.ACTIVE) {
            throw new TRANSIENT();
        }
    }

    /**
     * This manager's own map is searched first, then the ORB. Null is returned when neither knows
     * the name.
     */
    public POAImpl __locatePOA(POAImpl.ObjectKey request) throws y  {
        POAImpl.POAName name = request.getPOAName();

        NameComponent[] path = name.path;

        if (state == State.INACTIVE) {
            orb.__fatal("POA manager received request while inactive");
        }

        POAImpl poa = (POAImpl) poas.get(name);

        if (poa == null) {
            poa = orb.__locate(name);

            if (poa != null) {
                // A POA found through the ORB but owned by another manager is not served here; the
                // caller gets a y holding an IOR that POA builds for the requested object id.
                if (poa.the_POAManager() != this) {
                    IOR ior = poa.__createIOR(request.getOID(), "");
                    throw new y(ior, false);
                }
            }
        }

        return poa;
    }

    /**
     * Only the state check takes the lock. A key that parses and resolves to a POA yields that
     * POA's servant object. Otherwise the ORB is asked for a root IOR for the raw key: a y is
     * thrown when one exists, and null is returned when not.
     */
    public L __getServantObject(byte[] key, PolicyList xpolicies)
        throws y, AdapterInactive {
        synchronized (this) {
            if (state == State.INACTIVE) {
                throw new AdapterInactive();
            }
        }

        POAImpl.ObjectKey request = new POAImpl.ObjectKey();

        if (request.parse(orb, key)) {
            POAImpl poa = __locatePOA(request);

            if (poa != null) {
                return poa.__getServantObject(request.getOID(), xpolicies);
            }
        }

        // has poa been moved?
        IOR ior = orb.__locate_root(key);

        if (ior != null) {
            throw new y(ior, false);
        }

        return null;
    }

    ob getLocalServer() {
        return serverManager.getLocalServer();
    }
}
