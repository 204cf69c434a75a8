package com.obnefen.eas.util.ejb;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Remote;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.spi.HandleDelegate;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * Writes EJB objects and homes as the stringified IOR of their stub, and reads them back through
 * the ORB, narrowed to the remote interface named by the reference's repository id.
 */
public class HandleDelegateImpl implements HandleDelegate {

    private final ORB orb;

    public HandleDelegateImpl(ORB orb) {
        this.orb = orb;
    }

    public void writeEJBObject(EJBObject ejbObject, ObjectOutputStream ostream)
        throws IOException {
        writeRemote(ejbObject, ostream);
    }

    public EJBObject readEJBObject(ObjectInputStream istream)
        throws IOException, ClassNotFoundException {
        return (EJBObject) readRemote(istream, EJBObject.class);
    }

    public void writeEJBHome(EJBHome ejbHome, ObjectOutputStream ostream)
        throws IOException {
        writeRemote(ejbHome, ostream);
    }

    public EJBHome readEJBHome(ObjectInputStream istream)
        throws IOException, ClassNotFoundException {
        return (EJBHome) readRemote(istream, EJBHome.class);
    }

    private void writeRemote(Remote remote, ObjectOutputStream ostream)
        throws IOException {
        org.omg.CORBA.Object ref;

        if (remote instanceof org.omg.CORBA.Object) {
            ref = (org.omg.CORBA.Object) remote;
        } else {
            ref = (org.omg.CORBA.Object) PortableRemoteObject.toStub(remote);
        }
        ostream.writeUTF(orb.object_to_string(ref));
    }

    private Object readRemote(ObjectInputStream istream, Class defaultType)
        throws IOException, ClassNotFoundException {
        org.omg.CORBA.Object ref = orb.string_to_object(istream.readUTF());

        return PortableRemoteObject.narrow(ref, remoteType(ref, defaultType));
    }

    /**
     * The interface named by an RMI repository id, "RMI:name:hash", of the reference; the given
     * default when the id is of another form or the class cannot be loaded.
     */
    private static Class remoteType(org.omg.CORBA.Object ref, Class defaultType) {
        if (!(ref instanceof ObjectImpl)) {
            return defaultType;
        }
        String[] ids = ((ObjectImpl) ref)._ids();

        if (ids == null || ids.length == 0 || !ids[0].startsWith("RMI:")) {
            return defaultType;
        }
        String id = ids[0];
        int end = id.indexOf(':', 4);
        String className = end == -1 ? id.substring(4) : id.substring(4, end);

        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            Class type = Class.forName(className, false, loader != null ? loader : HandleDelegateImpl.class.getClassLoader());

            return defaultType.isAssignableFrom(type) ? type : defaultType;
        } catch (ClassNotFoundException ex) {
            return defaultType;
        }
    }
}
