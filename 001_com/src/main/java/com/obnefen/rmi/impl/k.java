package com.obnefen.rmi.impl;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Map;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Describes how one Java type is named, marshalled, copied and printed.
 */
public abstract class k extends TypeNames {

	protected Class _java_class;

	protected k(Class type, TypeRepository repository) {
		_java_class = type;
		setTypeRepository(repository);
		setJavaName(type.getName());
	}

	public Class getJavaClass() {
		return _java_class;
	}

	/**
	 * Completes the names once the descriptor is registered.
	 */
	public void init() {
		if (getIDLName() == null) {
			setIDLName(getJavaName().replace('.', '_'));
		}
	}

	/**
	 * The RMI repository id built from the class name.
	 */
	public String getRepositoryID() {
		return "RMI:" + getJavaClass().getName() + ":0000000000000000";
	}

	/**
	 * Reads a value of this type; the default reads it as a CORBA value of the described class.
	 */
	public Serializable readValue(InputStream in, Map context, Integer id) {
		Serializable value = ((org.omg.CORBA_2_3.portable.InputStream) in).read_value(_java_class);
		context.put(id, value);
		return value;
	}

	public void writeValue(OutputStream out, Serializable value) {
		((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(value, _java_class);
	}

	public Object read(InputStream in) {
		return ((org.omg.CORBA_2_3.portable.InputStream) in).read_value(_java_class);
	}

	public void write(OutputStream out, Object obj) {
		((org.omg.CORBA_2_3.portable.OutputStream) out).write_value((Serializable) obj, _java_class);
	}

	/**
	 * Returns a copy of obj, recording it in the copy state. Immutable values, remote objects
	 * and object references are shared; other values are copied through their serialization.
	 */
	Object copyObject(Object obj, i state) {
		if (obj instanceof String || obj instanceof Number || obj instanceof Boolean
				|| obj instanceof Character || obj instanceof java.rmi.Remote
				|| obj instanceof org.omg.CORBA.Object || !(obj instanceof Serializable)) {
			state.put(obj, obj);
			return obj;
		}
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(bytes);
			oos.writeObject(obj);
			oos.close();
			final ClassLoader loader = obj.getClass().getClassLoader();
			java.io.ObjectInputStream ois = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())) {
				protected Class resolveClass(java.io.ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					try {
						return Class.forName(desc.getName(), false, loader);
					} catch (ClassNotFoundException ex) {
						return super.resolveClass(desc);
					}
				}
			};
			Object copy = ois.readObject();
			state.put(obj, copy);
			return copy;
		} catch (IOException ex) {
			throw new org.omg.CORBA.MARSHAL("cannot copy " + obj.getClass().getName() + ": " + ex);
		} catch (ClassNotFoundException ex) {
			throw new org.omg.CORBA.MARSHAL("cannot copy " + obj.getClass().getName() + ": " + ex);
		}
	}

	/**
	 * Prints obj with its type name; an object already printed is shown by reference only.
	 */
	public void print(PrintWriter out, Map known, Object obj) {
		if (obj == null) {
			out.print("null");
			return;
		}
		Object ref = known.get(obj);
		if (ref != null) {
			out.print(ref);
			return;
		}
		String name = getJavaName() + "@" + Integer.toHexString(System.identityHashCode(obj));
		known.put(obj, name);
		out.print(name);
		out.print("[");
		printFields(out, known, obj);
		out.print("]");
	}

	void printFields(PrintWriter out, Map known, Object obj) {
		out.print(String.valueOf(obj));
	}

	/**
	 * A reader of Java values from the CORBA stream, sharing the indirection map of this read.
	 */
	h makeCorbaObjectReader(InputStream in, Map path, Object descriptor) throws IOException {
		return new h((org.omg.CORBA_2_3.portable.InputStream) in, path);
	}
}
