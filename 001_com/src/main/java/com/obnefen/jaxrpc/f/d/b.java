/*
 * Declares a WSDL port type: its QName and its operations, plus the Java interface and stub class
 * that callers attach to it through the setters.
 */
package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;
import com.obnefen.jaxrpc.i.b.a_2;

import javax.xml.namespace.QName;

/**
 * The WSDL portType element, with the Java interface generated for it.
 */
public interface b extends c_2 {

	public void setQName(QName qname);

	public QName getQName();

	public void addOperation(l operation);

	public l[] getOperations();

	/**
	 * Operations are looked up by their plain name string, not by QName.
	 */
	public l findOperation(String name);

	public void setJavaInterface(a_2 javaInterface);

	public a_2 getJavaInterface();

	public String getJavaInterfaceName();

	public void setStub(com.obnefen.jaxrpc.i.b.JavaClass stub);

	public com.obnefen.jaxrpc.i.b.JavaClass getStub();
}
