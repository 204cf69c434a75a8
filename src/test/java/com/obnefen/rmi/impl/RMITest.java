/*
 * Exports an object with PortableRemoteObject, stringifies its stub on the server ORB, and calls
 * it from a second ORB created with ORB.init, so the client reaches it only through the IOR
 * string. The calls check lists and arrays passed as values, a returned remote reference, and a
 * declared application exception. The static block sets the ORB and javax.rmi delegate classes
 * before any test runs. The second test serializes the stub with Java serialization and calls
 * through the deserialized copy.
 */
package com.obnefen.rmi.impl;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.rmi.PortableRemoteObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * A remote object exported through javax.rmi is called over IIOP from another ORB: arguments
 * and results as values, arrays and remote references, and declared exceptions.
 */
public class RMITest {
    static {
        // The javax.rmi.CORBA.* properties choose the delegate classes behind Util,
        // PortableRemoteObject and Stub; setting them in a static initializer puts them in place
        // before either test first touches those classes.
        System.setProperty("obnefen.local.host", "127.0.0.1");
        System.setProperty("obnefen.domain.dir", System.getProperty("java.io.tmpdir"));
        System.setProperty("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
        System.setProperty("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
        System.setProperty("javax.rmi.CORBA.UtilClass", "com.obnefen.rmi.impl.UtilImpl");
        System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "com.obnefen.rmi.impl.PortableRemoteObjectImpl");
        System.setProperty("javax.rmi.CORBA.StubClass", "com.obnefen.rmi.impl.StubImpl");
    }

    /**
     * Refused is a checked exception declared by withdraw, so it must reach the client as itself
     * and not wrapped in a RemoteException.
     */
    public static class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    /**
     * Account extends Remote, and each of its methods declares RemoteException, as RMI-IIOP remote
     * interfaces require.
     */
    public interface Account extends Remote {
        List add(List items, String item) throws RemoteException;
        int[] twice(int[] values) throws RemoteException;
        void withdraw(int amount) throws Refused, RemoteException;
        String getOwner() throws RemoteException;
        Account self() throws RemoteException;
    }

    public static class AccountImpl implements Account {
        public List add(List items, String item) {
            // Copies the incoming list so the result is a new list; for items [a] and item b it
            // returns [a, b].
            List result = new ArrayList(items);
            result.add(item);
            return result;
        }

        public int[] twice(int[] values) {
            // Returns a new array of doubled values, so {1, 3} becomes {2, 6}.
            int[] r = new int[values.length];
            for (int i = 0; i < r.length; i++)
                r[i] = 2 * values[i];
            return r;
        }

        public void withdraw(int amount) throws Refused {
            // Always throws, so every call tests the path of a declared exception.
            throw new Refused("no funds for " + amount);
        }

        public String getOwner() {
            return "alice";
        }

        public Account self() throws RemoteException {
            // Returns this object's stub, so the client receives a remote reference to the same
            // implementation and not a copy of it.
            return (Account) PortableRemoteObject.toStub(this);
        }
    }

    @Test(timeout = 60000)
    public void testRemoteCallThroughJavaxRmi() throws Exception {
        Properties p = new Properties();
        p.put("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
        p.put("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
        // A free port is set before the server ORB is obtained; the second test sets its own.
        System.setProperty("obnefen.server.port", String.valueOf(dk.allavan.corba.core.ORBTest.freePort()));
        // The server ORB comes from a.getDefault(), unlike the client ORB, which is created with
        // ORB.init.
        org.omg.CORBA.ORB server = a.getDefault().getORB();

        AccountImpl impl = new AccountImpl();
        // The object must be exported before toStub; the cast to org.omg.CORBA.Object is needed
        // for object_to_string.
        PortableRemoteObject.exportObject(impl);
        Remote stub = PortableRemoteObject.toStub(impl);
        String ior = server.object_to_string((org.omg.CORBA.Object) stub);

        org.omg.CORBA.ORB client = org.omg.CORBA.ORB.init(new String[0], p);
        // narrow turns the plain CORBA reference into a typed Account stub.
        Account account = (Account) PortableRemoteObject.narrow(client.string_to_object(ior), Account.class);

        List items = new ArrayList();
        items.add("a");
        assertEquals("[a, b]", account.add(items, "b").toString());
        // Index 1 of the reply {2, 6}.
        assertEquals(6, account.twice(new int[] { 1, 3 })[1]);
        assertEquals("alice", account.getOwner());
        // Calls through the reference returned by self(), which goes back to the same exported
        // object.
        assertEquals("alice", account.self().getOwner());
        try {
            account.withdraw(5);
            fail("declared exception expected");
        } catch (Refused ex) {
            // The exception message written on the server side reaches the client unchanged.
            assertEquals("no funds for 5", ex.getMessage());
        }
    }

    /** The server bus keeps and sends the stubs of published services as CORBA objects. */
    @Test(timeout = 60000)
    public void testStubIsACorbaObjectThatTravelsSerialized() throws Exception {
        System.setProperty("obnefen.server.port", String.valueOf(dk.allavan.corba.core.ORBTest.freePort()));
        AccountImpl impl = new AccountImpl();
        PortableRemoteObject.exportObject(impl);
        Remote stub = PortableRemoteObject.toStub(impl);
        // The stub made by toStub is a javax.rmi.CORBA.Stub, so it is also a CORBA ObjectImpl.
        assertTrue(stub instanceof javax.rmi.CORBA.Stub);

        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
        out.writeObject(stub);
        out.close();
        // Writes and reads the stub in memory, which yields a separate deserialized object.
        Object copy = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();

        assertTrue(copy instanceof org.omg.CORBA.portable.ObjectImpl);
        // _is_equivalent confirms the copy refers to the same remote object as the original stub.
        assertTrue(((org.omg.CORBA.portable.ObjectImpl) copy)._is_equivalent((org.omg.CORBA.Object) stub));
        // The deserialized copy accepts calls in this test without an explicit connect step.
        assertEquals("alice", ((Account) copy).getOwner());
    }
}
