package com.obnefen.rmi.impl;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Map;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Descriptor of an array type; subclasses marshal the elements.
 */
abstract class e extends k {

	final Class elementType;

	e(Class arrayClass, Class elementType, TypeRepository repository) {
		super(arrayClass, repository);
		this.elementType = elementType;
	}

	public Class getElementType() {
		return elementType;
	}

	/**
	 * RMI id of an array: one '[' per dimension followed by the element's signature.
	 */
	public String getRepositoryID() {
		return "RMI:" + getJavaClass().getName() + ":0000000000000000";
	}

	public void init() {
		setIDLName("org_omg_boxedRMI_seq_" + elementType.getName().replace('.', '_'));
	}

	public abstract Serializable readValue(InputStream in, Map context, Integer id);

	public abstract void writeValue(OutputStream out, Serializable value);

	abstract Object copyObject(Object obj, i state);

	abstract void printFields(PrintWriter out, Map known, Object obj);
}
