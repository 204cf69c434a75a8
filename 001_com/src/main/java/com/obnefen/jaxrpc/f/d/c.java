/*
 * Declares a WSDL service: its QName, the ports it groups, and the Java service interface together
 * with its implementation class.
 */
package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;
import com.obnefen.jaxrpc.i.b.a_2;

import javax.xml.namespace.QName;

/**
 * The WSDL service element, with the Java service interface and its implementation.
 */
public interface c extends c_2 {

	public void setQName(QName qname);

	public QName getQName();

	public void setServiceInterface(a_2 serviceInterface);

	public a_2 getServiceInterface();

	public void setServiceInterfaceImpl(com.obnefen.jaxrpc.i.b.JavaClass serviceInterfaceImpl);

	public com.obnefen.jaxrpc.i.b.JavaClass getServiceInterfaceImpl();

	public void addPort(e port);

	public e[] getPorts();

	/**
	 * Ports are found by plain name, while a_2 finds services by QName.
	 */
	public e findPort(String name);
}
