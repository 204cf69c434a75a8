/*
 * Carries out the javax.rmi.CORBA.Util calls. It maps CORBA system exceptions and server-side
 * throwables to RemoteException types, writes and reads remote objects and anys, keeps the table
 * of exported objects and their ties, and copies the arguments of colocated calls. The value
 * handler and the copies share one TypeRepository. toObject exports a remote object the first time
 * it is marshalled, and with PortableRemoteObjectImpl as delegate the tie comes back through
 * registerTarget. This object's lock guards the tie table.
 */
package com.obnefen.rmi.impl;

import java.io.Serializable;
import java.rmi.AccessException;
import java.rmi.MarshalException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.ServerError;
import java.rmi.ServerException;
import java.rmi.UnexpectedException;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.rmi.PortableRemoteObject;
import javax.rmi.CORBA.Stub;
import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.UtilDelegate;
import javax.rmi.CORBA.ValueHandler;
import javax.transaction.InvalidTransactionException;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

import org.apache.log4j.Category;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.INVALID_TRANSACTION;
import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TRANSACTION_REQUIRED;
import org.omg.CORBA.TRANSACTION_ROLLEDBACK;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.ValueMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.UnknownException;

/**
 * The javax.rmi.CORBA.Util of this RMI-over-IIOP layer (system property
 * javax.rmi.CORBA.UtilClass): exception mapping, remote objects and anys on the wire, the
 * registry of exported objects and their ties, and copying for colocated calls.
 */
public class UtilImpl implements UtilDelegate {
	static Category log = Category.getInstance(UtilImpl.class.getName());

	/** Remote -> Tie, for exported objects */
	private final Map ties = new IdentityHashMap();
	/** the descriptors of the Java types values are marshalled and copied with */
	private final TypeRepository types = new TypeRepository();
	/**
	 * Made lazily by createValueHandler and reused after that.
	 */
	private ValueHandlerImpl valueHandler;

	public RemoteException mapSystemException(SystemException ex) {
		// An UnknownException carries the server's original throwable: Errors and RemoteExceptions
		// are wrapped for the client and RuntimeExceptions are thrown as they are. Any other cause
		// falls through to the general mapping.
		if (ex instanceof UnknownException) {
			Throwable orig = ((UnknownException) ex).originalEx;
			if (orig instanceof Error)
				return new ServerError("Error occurred in server thread", (Error) orig);
			if (orig instanceof RemoteException)
				return new ServerException("RemoteException occurred in server thread", (Exception) orig);
			if (orig instanceof RuntimeException)
				throw (RuntimeException) orig;
		}
		// The message names the exception class, minor code and completion status: COMM_FAILURE
		// with minor 1 and COMPLETED_NO gives CORBA COMM_FAILURE 1 No. Status values 0 and 1 read
		// Yes and No, and any other reads Maybe.
		String message = "CORBA " + ex.getClass().getName().substring(ex.getClass().getName().lastIndexOf('.') + 1)
			+ " " + ex.minor + " " + (ex.completed.value() == 0 ? "Yes" : ex.completed.value() == 1 ? "No" : "Maybe");
		RemoteException result;
		// The first matching CORBA type decides the RemoteException subclass, and an unmatched one
		// becomes a plain RemoteException.
		if (ex instanceof COMM_FAILURE)
			result = new java.rmi.ConnectException(message, ex);
		else if (ex instanceof INV_OBJREF || ex instanceof OBJECT_NOT_EXIST)
			result = new NoSuchObjectException(message);
		else if (ex instanceof NO_PERMISSION)
			result = new AccessException(message, ex);
		else if (ex instanceof MARSHAL || ex instanceof BAD_PARAM)
			result = new MarshalException(message, ex);
		else if (ex instanceof TRANSACTION_REQUIRED)
			result = new TransactionRequiredException(message);
		else if (ex instanceof TRANSACTION_ROLLEDBACK)
			result = new TransactionRolledbackException(message);
		else if (ex instanceof INVALID_TRANSACTION)
			result = new InvalidTransactionException(message);
		else
			result = new RemoteException(message, ex);
		if (result.getCause() == null)
			result.initCause(ex);
		return result;
	}

	/**
	 * A java.lang.Object as an any: null, an object reference, or a value with its type.
	 */
	public void writeAny(OutputStream out, Object obj) {
		// A remote object that is not a CORBA object goes in as its object reference, exported if
		// need be; other values get a value typecode with their RMI repository ID and no members.
		Any any = out.orb().create_any();
		if (obj == null) {
			any.type(out.orb().get_primitive_tc(TCKind.tk_null));
		} else if (obj instanceof org.omg.CORBA.Object) {
			any.insert_Object((org.omg.CORBA.Object) obj);
		} else if (obj instanceof Remote) {
			any.insert_Object(toObject((Remote) obj));
		} else {
			String id = createValueHandler().getRMIRepositoryID(obj.getClass());
			TypeCode tc = out.orb().create_value_tc(id, obj.getClass().getName(), (short) 0, null, new ValueMember[0]);
			any.insert_Value((Serializable) obj, tc);
		}
		out.write_any(any);
	}

	public Object readAny(InputStream in) {
		Any any = in.read_any();
		// Null and void kinds give null and object references are extracted as objects; anything
		// else is extracted as a value.
		switch (any.type().kind().value()) {
		case TCKind._tk_null:
		case TCKind._tk_void:
			return null;
		case TCKind._tk_objref:
			return any.extract_Object();
		default:
			return any.extract_Value();
		}
	}

	public void writeRemoteObject(OutputStream out, Object obj) {
		// A null is written as a null reference, and anything that is not a CORBA object is taken
		// to be Remote.
		if (obj == null || obj instanceof org.omg.CORBA.Object)
			out.write_Object((org.omg.CORBA.Object) obj);
		else
			out.write_Object(toObject((Remote) obj));
	}

	public void writeAbstractObject(OutputStream out, Object obj) {
		// Only non-CORBA remote objects are converted; values and references go to
		// write_abstract_interface unchanged, which needs a CORBA 2.3 stream.
		if (obj instanceof Remote && !(obj instanceof org.omg.CORBA.Object))
			obj = toObject((Remote) obj);
		((org.omg.CORBA_2_3.portable.OutputStream) out).write_abstract_interface(obj);
	}

	/**
	 * The object reference behind a remote object or its stub.
	 */
	org.omg.CORBA.Object toObject(Remote obj) {
		// Tried in order: the object is already a reference, a proxy stub's reference, an exported
		// object's tie, and lastly the object is exported now.
		if (obj instanceof org.omg.CORBA.Object)
			return (org.omg.CORBA.Object) obj;
		StubHandler handler = StubHandler.of(obj);
		if (handler != null)
			return handler.ref;
		Tie tie = getTie(obj);
		if (tie == null) {
			try {
				// With PortableRemoteObjectImpl as delegate, exporting registers a tie through
				// registerTarget, which the second getTie then finds; an export failure becomes
				// MARSHAL since the caller is marshalling.
				PortableRemoteObject.exportObject(obj);
			} catch (RemoteException ex) {
				throw new MARSHAL("cannot export " + obj.getClass().getName() + ": " + ex);
			}
			tie = getTie(obj);
		}
		return tie.thisObject();
	}

	public synchronized void registerTarget(Tie tie, Remote target) {
		ties.put(target, tie);
	}

	public void unexportObject(Remote target) throws NoSuchObjectException {
		Tie tie;
		// The entry is removed under the lock but the tie is deactivated outside it; an object
		// never exported, or already unexported, raises NoSuchObjectException.
		synchronized (this) {
			tie = (Tie) ties.remove(target);
		}
		if (tie == null)
			throw new NoSuchObjectException("not exported: " + target);
		tie.deactivate();
	}

	public synchronized Tie getTie(Remote target) {
		return (Tie) ties.get(target);
	}

	public synchronized ValueHandler createValueHandler() {
		if (valueHandler == null)
			valueHandler = new ValueHandlerImpl(types);
		return valueHandler;
	}

	/**
	 * Every class gets the same codebase, read from the system property, which may be null.
	 */
	public String getCodebase(Class clz) {
		return System.getProperty("java.rmi.server.codebase");
	}

	/**
	 * Loads with the given loader, then the thread's context loader, then this layer's own.
	 */
	public Class loadClass(String className, String remoteCodebase, ClassLoader loader) throws ClassNotFoundException {
		// Failures with the given loader and the context loader are passed over, and only the last
		// attempt, through this class's loader, reports ClassNotFoundException. The first two
		// attempts do not initialize the class, but the last does.
		if (loader != null) {
			try {
				return Class.forName(className, false, loader);
			} catch (ClassNotFoundException ex) {
			}
		}
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		if (context != null) {
			try {
				return Class.forName(className, false, context);
			} catch (ClassNotFoundException ex) {
			}
		}
		return Class.forName(className);
	}

	public boolean isLocal(Stub stub) throws RemoteException {
		try {
			return stub._is_local();
		} catch (SystemException ex) {
			throw mapSystemException(ex);
		}
	}

	public RemoteException wrapException(Throwable obj) {
		// Treats a throwable the same way mapSystemException treats an UnknownException's cause,
		// and turns checked exceptions into UnexpectedException.
		if (obj instanceof Error)
			return new ServerError("Error occurred in server thread", (Error) obj);
		if (obj instanceof RemoteException)
			return new ServerException("RemoteException occurred in server thread", (Exception) obj);
		if (obj instanceof RuntimeException)
			throw (RuntimeException) obj;
		return new UnexpectedException(obj.toString(), (Exception) obj);
	}

	/**
	 * Copies an argument of a colocated call, as marshalling would: remote objects, object
	 * references and immutable values are kept, arrays are copied element by element and other
	 * values through their serialization.
	 */
	public Object copyObject(Object obj, ORB orb) throws RemoteException {
		return copyObjects(new Object[] { obj }, orb)[0];
	}

	/**
	 * Copies the arguments together, so objects they share are shared by the copies.
	 */
	public Object[] copyObjects(Object[] objs, ORB orb) throws RemoteException {
		// One i over the shared repository copies every argument, and an empty array yields an
		// empty array. A CORBA failure while copying is mapped the same way as one from a remote
		// call.
		i state = new i(types);
		Object[] copies = new Object[objs.length];
		try {
			for (int n = 0; n < objs.length; n++)
				copies[n] = state.copy(objs[n]);
		} catch (SystemException ex) {
			throw mapSystemException(ex);
		}
		return copies;
	}
}
