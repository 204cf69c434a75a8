package dk.allavan.corba.core;

import org.omg.IOP.IOR;

/**
 * Makes object references of this ORB: from stringified references and URLs, from IORs, and
 * for objects of a POA.
 */
public class kb {
    final ORB orb;

    kb(ORB orb) {
        this.orb = orb;
    }

    /**
     * Resolves an IOR: string or a corbaloc, corbaname or iiop URL.
     */
    public org.omg.CORBA.Object createObject(String ref) {
        return createObject(new CorbaUrlResolver(orb, ref).getIOR());
    }

    /**
     * A reference for the IOR; the nil IOR (no type id, no profiles) gives null.
     */
    public org.omg.CORBA.Object createObject(IOR ior) {
        if (ior == null || (ior.profiles.length == 0 && (ior.type_id == null || ior.type_id.length() == 0)))
            return null;
        return new ObjectRef(new ObjectDelegate(orb, ior, orb.getPolicies()));
    }

    /**
     * A reference to the object oid of the POA; its IOR is made when first needed.
     */
    org.omg.CORBA.Object createObject(POAImpl poa, byte[] oid, String intf_id) {
        return new ObjectRef(new ObjectDelegate(orb, poa, oid, intf_id, orb.getPolicies()));
    }
}
