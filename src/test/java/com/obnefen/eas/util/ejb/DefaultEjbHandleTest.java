/*
 * Brings up an RMI-IIOP ORB from the install's default properties and exports a local Greeter as a
 * remote object. It wraps the stub in a DefaultEjbHandle and sends the handle through Java
 * serialization. The handle read back has to yield an EJBObject that narrows to Greeter and
 * reaches the same object. Setup, the call and the unexport all happen within the one test, in
 * that order.
 */
package com.obnefen.eas.util.ejb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.PortableRemoteObject;

import junit.framework.TestCase;

import org.omg.CORBA.ORB;

/**
 * An EJB handle is a serializable stand-in for a remote EJB object: written out and read back, it
 * gives a stub on which the object can be called again.
 */
public class DefaultEjbHandleTest extends TestCase {

	public interface Greeter extends EJBObject {
		String greet(String name) throws RemoteException;
	}

	public static class GreeterImpl implements Greeter {
		public String greet(String name) {
			return "hello " + name;
		}

		public EJBHome getEJBHome() {
			return null;
		}

		public Object getPrimaryKey() {
			return null;
		}

		public void remove() throws RemoveException {
		}

		public Handle getHandle() {
			return null;
		}

		public boolean isIdentical(EJBObject other) {
			return false;
		}
	}

	public void testHandleSurvivesSerialization() throws Exception {
		Properties props = new Properties();
		// Needs obnefen.install.dir to point at an install whose config/default.properties names
		// the five ORB and RMI-IIOP classes copied next.
		props.load(new java.io.FileInputStream(System.getProperty("obnefen.install.dir") + "/config/default.properties"));
		for (String key : new String[] { "javax.rmi.CORBA.UtilClass", "javax.rmi.CORBA.PortableRemoteObjectClass", "javax.rmi.CORBA.StubClass",
				"org.omg.CORBA.ORBClass", "org.omg.CORBA.ORBSingletonClass" })
			System.setProperty(key, props.getProperty(key));
		// createTempFile reserves a unique name. Deleting the file and making a folder of that
		// name gives a new, empty domain folder.
		java.io.File domain = java.io.File.createTempFile("domain", "");
		domain.delete();
		domain.mkdirs();
		System.setProperty("obnefen.domain.dir", domain.getPath());
		System.setProperty("obnefen.client.dir", domain.getPath());
		ORB orb = ORB.init(new String[0], null);
		// The ORB is made after the properties are set, because ORB.init reads the ORB class from
		// them. The ORB is then handed to Util.
		Util.setStaticInstance(orb);

		GreeterImpl impl = new GreeterImpl();
		// The object has to be exported before toStub can give its stub.
		PortableRemoteObject.exportObject(impl);
		Greeter stub = (Greeter) PortableRemoteObject.toStub(impl);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new DefaultEjbHandle(stub));
		out.close();

		Handle handle = (Handle) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// narrow is needed because a stub read back over IIOP need not be an instance of Greeter
		// until it is narrowed.
		Greeter again = (Greeter) PortableRemoteObject.narrow(handle.getEJBObject(), Greeter.class);

		assertEquals("hello you", again.greet("you"));
		// Unexported so that the ORB no longer holds the object.
		PortableRemoteObject.unexportObject(impl);
	}
}
