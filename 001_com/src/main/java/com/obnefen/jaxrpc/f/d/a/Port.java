/*
 * Models a port with a name, a SOAP address and a reference to a binding. The address and the
 * reference are registered as child model elements when set. The binding itself is not stored but
 * looked up when asked for.
 */
package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.d.a_2;
import com.obnefen.jaxrpc.f.d_2;

import javax.xml.namespace.QName;

/**
 * The port element.
 */
public class Port extends d_2 implements com.obnefen.jaxrpc.f.d.e {

	protected com.obnefen.jaxrpc.f.d.q soapAddress;

	protected com.obnefen.jaxrpc.f.d.v bindingReference;

	protected String name;

	public Port() {
	}

	public void setSOAPAddress(com.obnefen.jaxrpc.f.d.q soapAddress) {
		this.soapAddress = soapAddress;
		addModelElement(soapAddress);
	}

	public com.obnefen.jaxrpc.f.d.q getSOAPAddress() {
		return soapAddress;
	}

	public void setBindingReference(com.obnefen.jaxrpc.f.d.v bindingReference) {
		this.bindingReference = bindingReference;
		addModelElement(bindingReference);
	}

	public com.obnefen.jaxrpc.f.d.v getBindingReference() {
		return bindingReference;
	}

	/**
	 * Resolves the reference's qualified name on the owner of this port's owner, cast to a_2. A
	 * binding reference and two levels of owners must already be set.
	 */
	public com.obnefen.jaxrpc.f.d.f getBinding() {
		QName bindingQName = getBindingReference().getQName();

		a_2 defs = (a_2) getOwner().getOwner();

		return defs.findBinding(bindingQName);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
