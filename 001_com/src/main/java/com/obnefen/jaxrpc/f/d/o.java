package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.b_2;

import javax.xml.namespace.QName;

/**
 * A part of a WSDL message, typed either by a schema type or by a schema element.
 */
public interface o extends b_2 {

	public void setName(String name);

	public String getName();

	public void setType(QName type);

	public QName getType();

	public void setElementName(QName elementName);

	public QName getElementName();

	public void setFault(boolean fault);

	public boolean isFault();

	/**
	 * The Java type the part maps to, set once it has been resolved.
	 */
	public void setJavaType(com.obnefen.jaxrpc.i.b.JavaType javaType);

	public com.obnefen.jaxrpc.i.b.JavaType getJavaType();
}
