package dk.allavan.corba.core;

import org.omg.CORBA.portable.ServantObject;
import org.omg.PortableServer.Servant;

/**
 * A servant of this ORB that a colocated call may use directly. The call is mediated through
 * the POA (its current and threading) between preinvoke and postinvoke.
 */
class L extends ServantObject {
    final POAImpl poa;
    final byte[] oid;
    final Servant original_servant;
    boolean mediated = true;
    volatile boolean deactivated;

    L(POAImpl poa, byte[] oid, Servant servant) {
        this.poa = poa;
        this.oid = oid;
        this.original_servant = servant;
        this.servant = servant;
    }

    /**
     * True once the object was deactivated, or when the POA no longer maps the id to this
     * servant.
     */
    boolean isDeactivated() {
        if (deactivated)
            return true;
        try {
            if (poa.id_to_servant(oid) != original_servant)
                deactivated = true;
        } catch (Exception ex) {
            deactivated = true;
        }
        return deactivated;
    }

    L preinvoke(String method) {
        poa.__preinvoke(method, oid, original_servant, null);
        return this;
    }

    void postinvoke() {
        poa.__postinvoke();
    }
}
