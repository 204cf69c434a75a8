package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;

import javax.xml.namespace.QName;

/**
 * The WSDL binding element.
 */
public interface f extends c_2 {

	public void setQName(QName qname);

	public QName getQName();

	public void setPortTypeReference(v portTypeReference);

	public v getPortTypeReference();

	/**
	 * Resolves the port type reference in the owning definition.
	 */
	public b getPortType();

	public void setSOAPBinding(h soapBinding);

	public h getSOAPBinding();

	public void addBindingOperation(g bindingOperation);

	public g[] getBindingOperations();

	public g findBindingOperation(String name);
}
