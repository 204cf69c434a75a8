package com.obnefen.rmi.impl;

import java.io.Serializable;
import java.util.Map;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * How a Java class is mapped to and from its IDL value form.
 */
public interface Mapping {

	Class getJavaClass();

	String getRepositoryID();

	void init();

	Serializable readValue(InputStream input, Map context, Integer wtype);

	void writeValue(OutputStream output, Serializable object);
}
