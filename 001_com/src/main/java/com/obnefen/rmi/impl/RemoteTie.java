/*
 * Serves calls on one exported remote object. setTarget gathers the descriptors of the remote
 * interfaces the target's class implements, plus their repository IDs. _invoke looks up the called
 * operation among those descriptors, reads its arguments, calls the target's method reflectively
 * and writes the reply. The tie lives in the POA of the shared state: thisObject gives its
 * reference and deactivate removes it. setTarget must run before any request or _all_interfaces
 * call, since both read the arrays it fills.
 */
package com.obnefen.rmi.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;

import javax.rmi.CORBA.Tie;
import javax.rmi.CORBA.Util;

import org.apache.log4j.Category;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.ORB;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.CORBA.portable.UnknownException;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;
import org.omg.PortableServer.POAPackage.ObjectNotActive;
import org.omg.PortableServer.POAPackage.ServantNotActive;
import org.omg.PortableServer.POAPackage.WrongPolicy;

/**
 * The tie of an exported remote object: a servant that reads each request's arguments, calls
 * the target's method reflectively and writes its result or exception.
 */
class RemoteTie extends Servant implements Tie {
	static Category log = Category.getInstance(RemoteTie.class.getName());

	/**
	 * Shared state that supplies the ORB, the POA and the type repository; it is fixed at
	 * construction, so orb(ORB) can only confirm it.
	 */
	final a state;
	private Remote target;
	private jb[] descriptors;
	private String[] ids;

	RemoteTie(a state) {
		this.state = state;
	}

	public void setTarget(Remote target) {
		this.target = target;
		List interfaces = new ArrayList();
		// Walks the class and its superclasses, keeping once each interface that extends Remote,
		// though not Remote itself, in the order met; interfaces these inherit are not added as
		// separate entries.
		for (Class c = target.getClass(); c != null; c = c.getSuperclass()) {
			Class[] ifs = c.getInterfaces();
			for (int i = 0; i < ifs.length; i++)
				if (Remote.class.isAssignableFrom(ifs[i]) && ifs[i] != Remote.class && !interfaces.contains(ifs[i]))
					interfaces.add(ifs[i]);
		}
		descriptors = new jb[interfaces.size()];
		List idList = new ArrayList();
		for (int i = 0; i < descriptors.length; i++) {
			// Repository IDs of all descriptors are merged without duplicates, the first
			// interface's IDs first, and later returned by _all_interfaces.
			descriptors[i] = (jb) state.getTypeRepository().getDescriptor((Class) interfaces.get(i));
			String[] more = descriptors[i].getRepositoryIDs();
			for (int j = 0; j < more.length; j++)
				if (!idList.contains(more[j]))
					idList.add(more[j]);
		}
		ids = (String[]) idList.toArray(new String[idList.size()]);
	}

	public Remote getTarget() {
		return target;
	}

	public String[] _all_interfaces(POA poa, byte[] objectId) {
		return ids;
	}

	/**
	 * The reference of this tie in the state's POA, which activates it on first use.
	 */
	public org.omg.CORBA.Object thisObject() {
		// The Tie contract allows no checked exception here, so POA failures surface as
		// BAD_OPERATION.
		try {
			return state.getPOA().servant_to_reference(this);
		} catch (ServantNotActive ex) {
			throw new BAD_OPERATION("tie cannot be activated: " + ex);
		} catch (WrongPolicy ex) {
			throw new BAD_OPERATION("tie cannot be activated: " + ex);
		}
	}

	public void deactivate() {
		// Deactivating a tie that is not active is only logged, so this never throws for that
		// case.
		try {
			POA poa = state.getPOA();
			poa.deactivate_object(poa.servant_to_id(this));
		} catch (ServantNotActive ex) {
			log.debug("tie of " + target + " not active", ex);
		} catch (ObjectNotActive ex) {
			log.debug("tie of " + target + " not active", ex);
		} catch (WrongPolicy ex) {
			log.warn("cannot deactivate tie of " + target, ex);
		}
	}

	public ORB orb() {
		return state.getORB();
	}

	/**
	 * Ties of this layer always belong to the ORB of their RMI state.
	 */
	public void orb(ORB orb) {
		if (orb != state.getORB())
			throw new BAD_OPERATION("tie belongs to another ORB");
	}

	public OutputStream _invoke(String operation, InputStream in, ResponseHandler rh) throws SystemException {
		jb descriptor = null;
		Method m = null;
		// Searches the descriptors in order and stops at the first with a method for the
		// operation, which leaves descriptor pointing at that one; with no match, or with no
		// descriptors at all, the request fails with BAD_OPERATION.
		for (int i = 0; i < descriptors.length && m == null; i++) {
			m = descriptors[i].getMethod(operation);
			descriptor = descriptors[i];
		}
		if (m == null)
			throw new BAD_OPERATION(operation);
		Object[] args = descriptor.readArguments(m, in);
		Object result;
		try {
			result = m.invoke(target, args);
		} catch (InvocationTargetException ex) {
			Throwable thrown = ex.getTargetException();
			// Only exceptions the method declares go back as exception replies; a CORBA system
			// exception is rethrown as it is and anything else travels wrapped in
			// UnknownException.
			if (jb.declaredException(m, thrown) != null) {
				OutputStream out = rh.createExceptionReply();
				descriptor.writeException(out, thrown);
				return out;
			}
			if (thrown instanceof SystemException)
				throw (SystemException) thrown;
			throw new UnknownException(thrown);
		} catch (IllegalAccessException ex) {
			throw new UnknownException(ex);
		}
		OutputStream out = rh.createReply();
		// A void method replies with an empty body.
		if (m.getReturnType() != Void.TYPE)
			jb.writeValue(out, m.getReturnType(), result);
		return out;
	}
}
