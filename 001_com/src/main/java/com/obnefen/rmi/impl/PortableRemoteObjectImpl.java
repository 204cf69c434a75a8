package com.obnefen.rmi.impl;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.ExportException;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * The javax.rmi.PortableRemoteObject of this RMI-over-IIOP layer (system property
 * javax.rmi.CORBA.PortableRemoteObjectClass): exported objects get a tie in the default ORB,
 * their stubs are javax.rmi.CORBA.Stub objects of their remote interfaces (see StubGenerator).
 */
public class PortableRemoteObjectImpl implements PortableRemoteObjectDelegate {

	public void exportObject(Remote obj) throws RemoteException {
		if (Util.getTie(obj) != null)
			throw new ExportException("object already exported: " + obj);
		RemoteTie tie = new RemoteTie(a.getDefault());
		tie.setTarget(obj);
		Util.registerTarget(tie, obj);
	}

	/**
	 * The stub of an exported object, for its most derived remote interface.
	 */
	public Remote toStub(Remote obj) throws NoSuchObjectException {
		if (StubHandler.of(obj) != null || obj instanceof javax.rmi.CORBA.Stub)
			return obj;
		Tie tie = Util.getTie(obj);
		if (tie == null)
			throw new NoSuchObjectException("object not exported: " + obj);
		Class remoteInterface = remoteInterfaceOf(obj.getClass());
		return (Remote) StubGenerator.newStub((ObjectImpl) tie.thisObject(), remoteInterface);
	}

	static Class remoteInterfaceOf(Class clazz) {
		for (Class c = clazz; c != null; c = c.getSuperclass()) {
			Class[] ifs = c.getInterfaces();
			for (int i = 0; i < ifs.length; i++)
				if (Remote.class.isAssignableFrom(ifs[i]) && ifs[i] != Remote.class)
					return ifs[i];
		}
		return Remote.class;
	}

	public void unexportObject(Remote obj) throws NoSuchObjectException {
		Util.unexportObject(obj);
	}

	/**
	 * An object of the wanted type for narrowFrom: itself when it already is one, else a stub
	 * of the interface on its object reference.
	 */
	public Object narrow(Object narrowFrom, Class narrowTo) throws ClassCastException {
		if (narrowFrom == null)
			return null;
		if (narrowTo.isInstance(narrowFrom))
			return narrowFrom;
		ObjectImpl ref = null;
		StubHandler handler = StubHandler.of(narrowFrom);
		if (handler != null)
			ref = handler.ref;
		else if (narrowFrom instanceof ObjectImpl)
			ref = (ObjectImpl) narrowFrom;
		if (ref == null || !narrowTo.isInterface())
			throw new ClassCastException("cannot narrow " + narrowFrom.getClass().getName() + " to " + narrowTo.getName());
		// a generated stub (see b) is used when the interface's loader has one
		try {
			Class stubClass = Class.forName(b.stubClassName(narrowTo), false, narrowTo.getClassLoader());
			if (javax.rmi.CORBA.Stub.class.isAssignableFrom(stubClass) && narrowTo.isAssignableFrom(stubClass)) {
				javax.rmi.CORBA.Stub stub = (javax.rmi.CORBA.Stub) stubClass.newInstance();
				stub._set_delegate(ref._get_delegate());
				return stub;
			}
		} catch (ClassNotFoundException ex) {
		} catch (InstantiationException ex) {
		} catch (IllegalAccessException ex) {
		}
		return StubGenerator.newStub(ref, narrowTo);
	}

	/**
	 * Stubs of this layer are bound to the default ORB when made, so there is nothing to
	 * connect; a target that is neither a stub nor exported is refused.
	 */
	public void connect(Remote target, Remote source) throws RemoteException {
		if (StubHandler.of(target) == null && Util.getTie(target) == null && !(target instanceof javax.rmi.CORBA.Stub))
			throw new NoSuchObjectException("not a stub or exported object: " + target);
	}
}
