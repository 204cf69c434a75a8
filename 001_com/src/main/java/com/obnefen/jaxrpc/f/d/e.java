package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;

/**
 * The WSDL port element of a service.
 */
public interface e extends c_2 {

	public void setSOAPAddress(q soapAddress);

	public q getSOAPAddress();

	public void setBindingReference(v bindingReference);

	public v getBindingReference();

	/**
	 * Resolves the binding reference in the owning definition.
	 */
	public f getBinding();

	public void setName(String name);

	public String getName();
}
