package com.obnefen.rmi.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;

import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.StubDelegate;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.portable.Delegate;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * The delegate of generated stubs (javax.rmi.CORBA.Stub subclasses; system property
 * javax.rmi.CORBA.StubClass). A serialized stub carries its stringified object reference.
 */
public class StubImpl implements StubDelegate {

	public int hashCode(Stub self) {
		return self._hash(Integer.MAX_VALUE);
	}

	public boolean equals(Stub self, Object obj) {
		if (self == obj)
			return true;
		if (!(obj instanceof ObjectImpl))
			return false;
		return self._is_equivalent((ObjectImpl) obj);
	}

	public String toString(Stub self) {
		return self.getClass().getName() + "[" + (connected(self) ? "connected" : "unconnected") + "]";
	}

	private static boolean connected(Stub self) {
		try {
			return self._get_delegate() != null;
		} catch (BAD_OPERATION ex) {
			return false;
		}
	}

	/**
	 * Connects a stub read from a stream to the given ORB; one already bound to another ORB is
	 * refused.
	 */
	public void connect(Stub self, ORB orb) throws RemoteException {
		if (connected(self)) {
			if (self._orb() != orb)
				throw new RemoteException("stub is connected to another ORB");
			return;
		}
		throw new RemoteException("stub has no object reference to connect");
	}

	public void readObject(Stub self, ObjectInputStream in) throws IOException, ClassNotFoundException {
		String ior = (String) in.readObject();
		ObjectImpl ref = (ObjectImpl) a.getDefault().getORB().string_to_object(ior);
		Delegate delegate = ref._get_delegate();
		self._set_delegate(delegate);
	}

	public void writeObject(Stub self, ObjectOutputStream out) throws IOException {
		out.writeObject(self._orb().object_to_string(self));
	}
}
