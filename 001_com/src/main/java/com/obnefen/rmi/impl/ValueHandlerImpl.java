/*
 * Bridges RMI-over-IIOP value marshalling to the TypeRepository descriptors and to Java
 * serialization. writeValue and readValue share one rule. When the repository's descriptor for the
 * class is an e or an EnumMapping, that descriptor marshals the value. Otherwise the value crosses
 * as a length-prefixed octet block holding its Java serialization. Both sides must pick the same
 * branch for the same class, so the bytes one side writes are the bytes the other side reads.
 */
package com.obnefen.rmi.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.rmi.CORBA.Util;
import javax.rmi.CORBA.ValueHandler;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.SendingContext.RunTime;

/**
 * Marshals Java values for RMI over IIOP. Arrays and enums go through their type descriptors;
 * the state of other serializable objects travels as their Java serialization, which keeps
 * writeObject, writeReplace and the object graph of the value as Java defines them.
 */
public class ValueHandlerImpl implements ValueHandler {

	final TypeRepository repository;

	public ValueHandlerImpl(TypeRepository repository) {
		this.repository = repository;
	}

	/**
	 * The id ends with the serialVersionUID as sixteen upper-case hex digits. lookup gives null
	 * for classes that are not serializable, so their id ends in sixteen zeros; a class with SUID
	 * 255 ends in :00000000000000FF.
	 */
	public String getRMIRepositoryID(Class clazz) {
		long suid = 0;
		ObjectStreamClass osc = ObjectStreamClass.lookup(clazz);
		if (osc != null)
			suid = osc.getSerialVersionUID();
		return "RMI:" + clazz.getName() + ":0000000000000000:" + hex(suid);
	}

	/**
	 * Left-pads to sixteen digits, so 255 becomes 00000000000000FF. Negative values already come
	 * out as sixteen two's-complement digits and need no padding.
	 */
	private static String hex(long value) {
		String s = Long.toHexString(value).toUpperCase();
		while (s.length() < 16)
			s = "0" + s;
		return s;
	}

	/**
	 * Values written with writeObject or writeExternal are custom marshalled (and so chunked).
	 */
	public boolean isCustomMarshaled(Class clazz) {
		if (Externalizable.class.isAssignableFrom(clazz))
			return true;
		// Walks from the class up to, but not including, Object. A private
		// writeObject(ObjectOutputStream) declared on any class in the chain makes the value
		// custom marshalled, and NoSuchMethodException just moves on to the next superclass.
		for (Class c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod("writeObject", new Class[] { ObjectOutputStream.class });
				if (Modifier.isPrivate(m.getModifiers()))
					return true;
			} catch (NoSuchMethodException ex) {
			}
		}
		return false;
	}

	/**
	 * No sending context runtime is offered to peers.
	 */
	public RunTime getRunTimeCodeBase() {
		return null;
	}

	/**
	 * Java serialization applies writeReplace itself, so the value is written as it is.
	 */
	public Serializable writeReplace(Serializable value) {
		return value;
	}

	public void writeValue(OutputStream out, Serializable value) {
		k desc = repository.getDescriptor(value.getClass());
		if (desc instanceof e || desc instanceof EnumMapping) {
			desc.writeValue(out, value);
			return;
		}
		try {
			// The whole serialization is buffered first because its length must precede the bytes
			// on the stream.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			oos.writeObject(value);
			oos.close();
			byte[] data = bytes.toByteArray();
			out.write_long(data.length);
			out.write_octet_array(data, 0, data.length);
		} catch (IOException ex) {
			MARSHAL m = new MARSHAL("cannot serialize " + value.getClass().getName() + ": " + ex);
			m.initCause(ex);
			throw m;
		}
	}

	public Serializable readValue(InputStream in, int offset, Class clazz, String repositoryID, RunTime sender) {
		k desc = repository.getDescriptor(clazz);
		if (desc instanceof e || desc instanceof EnumMapping) {
			// Each descriptor read gets a fresh context map, and the stream offset is boxed as the
			// id the descriptor is given.
			Map context = new HashMap();
			return desc.readValue(in, context, new Integer(offset));
		}
		// Mirrors writeValue: a CORBA long length, then that many octets.
		byte[] data = new byte[in.read_long()];
		in.read_octet_array(data, 0, data.length);
		// Classes named in the stream are resolved through Util.loadClass against the declared
		// class's loader first. When that fails, the stream's default resolution is used.
		final ClassLoader loader = clazz.getClassLoader();
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data)) {
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					try {
						return Util.loadClass(desc.getName(), null, loader);
					} catch (ClassNotFoundException ex) {
						return super.resolveClass(desc);
					}
				}
			};
			return (Serializable) ois.readObject();
		} catch (IOException ex) {
			MARSHAL m = new MARSHAL("cannot read value " + repositoryID + ": " + ex);
			m.initCause(ex);
			throw m;
		} catch (ClassNotFoundException ex) {
			MARSHAL m = new MARSHAL("cannot load value class of " + repositoryID);
			m.initCause(ex);
			throw m;
		}
	}
}
