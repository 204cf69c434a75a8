/*
 * Backs java.lang.reflect.Proxy stubs. newStub wraps an object reference and a remote interface's
 * descriptor in a handler, and of recovers the handler from such a proxy. invoke turns each
 * interface call into a request named by the descriptor, writes the arguments and reads the result
 * or exception. Object's equals, hashCode and toString are answered locally. Serialization keeps
 * only the interface field, carries the reference as a string, and looks the descriptor up again
 * on the default repository.
 */
package com.obnefen.rmi.impl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;

import javax.rmi.CORBA.Util;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * The stub of a remote object: a proxy implementing its remote interface whose calls are sent
 * as RMI-over-IIOP requests on the object reference. Serialized, it carries the stringified
 * reference and reconnects to the default ORB.
 */
class StubHandler implements InvocationHandler, Serializable {
	/**
	 * Transient because the reference is carried as a string by writeObject and readObject
	 * instead.
	 */
	transient ObjectImpl ref;
	transient jb descriptor;
	private final Class remoteInterface;

	StubHandler(ObjectImpl ref, Class remoteInterface) {
		this.ref = ref;
		this.remoteInterface = remoteInterface;
		this.descriptor = (jb) a.getDefault().getTypeRepository().getDescriptor(remoteInterface);
	}

	static Object newStub(ObjectImpl ref, Class remoteInterface) {
		return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] { remoteInterface },
				new StubHandler(ref, remoteInterface));
	}

	/**
	 * The handler of a stub made here, or null for any other object.
	 */
	static StubHandler of(Object obj) {
		if (obj != null && Proxy.isProxyClass(obj.getClass())) {
			InvocationHandler h = Proxy.getInvocationHandler(obj);
			if (h instanceof StubHandler)
				return (StubHandler) h;
		}
		return null;
	}

	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			String name = method.getName();
			if (name.equals("equals")) {
				// Two stubs are equal only when both are proxies of this class over equivalent
				// references.
				StubHandler other = of(args[0]);
				return Boolean.valueOf(other != null && ref._is_equivalent(other.ref));
			}
			if (name.equals("hashCode"))
				return new Integer(ref._hash(Integer.MAX_VALUE));
			if (name.equals("toString"))
				return "Stub[" + remoteInterface.getName() + "]";
			return method.invoke(this, args);
		}
		String operation = descriptor.getIDLName(method);
		// Proxy passes null args for a method with no parameters.
		if (args == null)
			args = new Object[0];
		// Each pass builds a fresh request, and a RemarshalException sends it again from the
		// start.
		while (true) {
			InputStream in = null;
			try {
				OutputStream out = ref._request(operation, true);
				descriptor.writeArguments(method, out, args);
				in = ref._invoke(out);
				return jb.readValue(in, method.getReturnType());
			} catch (RemarshalException ex) {
				continue;
			} catch (ApplicationException ex) {
				Throwable thrown = jb.readException(ex.getInputStream());
				// A reply exception that the method declares, or an unchecked one, is thrown to
				// the caller; any other is wrapped in UnexpectedException.
				if (jb.declaredException(method, thrown) != null || thrown instanceof RuntimeException
						|| thrown instanceof Error)
					throw thrown;
				throw new UnexpectedException("undeclared exception", (Exception) thrown);
			} catch (SystemException ex) {
				// The system exception becomes a RemoteException only if the method's throws
				// clause admits it, such as a method declaring RemoteException; otherwise the
				// CORBA exception itself is thrown.
				RemoteException rex = Util.mapSystemException(ex);
				Class[] declared = method.getExceptionTypes();
				for (int i = 0; i < declared.length; i++)
					if (declared[i].isInstance(rex))
						throw rex;
				throw ex;
			} finally {
				// Runs on every pass, retries included, even when in is still null.
				ref._releaseReply(in);
			}
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Written after the default fields, in the order readObject reads them back.
		out.writeObject(a.getDefault().getORB().object_to_string(ref));
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String ior = (String) in.readObject();
		ref = (ObjectImpl) a.getDefault().getORB().string_to_object(ior);
		descriptor = (jb) a.getDefault().getTypeRepository().getDescriptor(remoteInterface);
	}
}
