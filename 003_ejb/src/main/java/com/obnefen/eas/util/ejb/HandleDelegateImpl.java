package com.obnefen.eas.util.ejb;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.spi.HandleDelegate;
import javax.rmi.CORBA.Stub;
import javax.rmi.PortableRemoteObject;

import org.omg.CORBA.ORB;

/**
 * Writes the stub of an EJB object or home into a handle's stream and reads it back. RMI-IIOP
 * stubs serialize as their object reference; a stub read back is connected to this delegate's ORB
 * and narrowed to the EJB view.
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

    private void writeRemote(Remote stub, ObjectOutputStream ostream)
        throws IOException {
        ostream.writeObject(stub);
    }

    private Object readRemote(ObjectInputStream istream, Class type)
        throws IOException, ClassNotFoundException {
        Object stub = istream.readObject();

        if (stub instanceof Stub) {
            try {
                ((Stub) stub).connect(orb);
            } catch (RemoteException connectedElsewhere) {
                // A stub that reconnected itself to another ORB while being read stays usable.
            }
        }
        return PortableRemoteObject.narrow(stub, type);
    }
}
