/*
 * Primitive type descriptors use their IDL name as their repository ID and keep their CORBA type
 * code kind, while each subclass reads and writes values on CORBA streams.
 */
package com.obnefen.rmi.impl;

import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Descriptor of a primitive type, marshalled directly with its TCKind.
 */
abstract class D extends k {

	final TCKind tc_kind;

	D(Class type, TypeRepository repository, String idl_name, TCKind kind) {
		super(type, repository);
		setIDLName(idl_name);
		this.tc_kind = kind;
	}

	public TCKind getTCKind() {
		return tc_kind;
	}

	public String getRepositoryID() {
		return getIDLName();
	}

	public abstract Object read(InputStream in);

	public abstract void write(OutputStream out, Object obj);
}
