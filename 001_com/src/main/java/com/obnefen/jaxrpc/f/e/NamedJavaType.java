package com.obnefen.jaxrpc.f.e;

import com.obnefen.jaxrpc.i.b.c_2;

import javax.xml.namespace.QName;

/**
 * Pairs a schema QName with a Java type held as c_2.
 */
public interface NamedJavaType {

	public void setName(QName name);

	public QName getName();

	public void setJavaType(c_2 javaType);

	public c_2 getJavaType();
}
