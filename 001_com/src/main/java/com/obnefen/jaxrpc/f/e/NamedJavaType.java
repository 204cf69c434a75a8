/*
 * Contract for schema items that have a qualified name and can be linked to a Java type.
 */
package com.obnefen.jaxrpc.f.e;

import com.obnefen.jaxrpc.i.b.JavaType;

import javax.xml.namespace.QName;

public interface NamedJavaType {

	public void setName(QName name);

	public QName getName();

	public void setJavaType(JavaType javaType);

	public JavaType getJavaType();
}
