package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.d_2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The binding element. Binding operations keep the order they were added in.
 */
public class Binding extends d_2 implements com.obnefen.jaxrpc.f.d.f {

	protected QName qname;

	protected com.obnefen.jaxrpc.f.d.v portTypeReference;

	protected com.obnefen.jaxrpc.f.d.h soapBinding;

	protected List bindingOperations = new ArrayList();

	public Binding() {
	}

	public void setQName(QName qname) {
		this.qname = qname;
	}

	public QName getQName() {
		return qname;
	}

	public void setPortTypeReference(com.obnefen.jaxrpc.f.d.v portTypeReference) {
		this.portTypeReference = portTypeReference;
		addModelElement(portTypeReference);
	}

	public com.obnefen.jaxrpc.f.d.v getPortTypeReference() {
		return portTypeReference;
	}

	/**
	 * Resolves by QName through the owner, which must be the definition. Without a port type
	 * reference this throws NullPointerException.
	 */
	public com.obnefen.jaxrpc.f.d.b getPortType() {
		com.obnefen.jaxrpc.f.d.a_2 defs = (com.obnefen.jaxrpc.f.d.a_2) getOwner();
		return defs.findPortType(getPortTypeReference().getQName());
	}

	public void setSOAPBinding(com.obnefen.jaxrpc.f.d.h soapBinding) {
		this.soapBinding = soapBinding;
		addModelElement(soapBinding);
	}

	public com.obnefen.jaxrpc.f.d.h getSOAPBinding() {
		return soapBinding;
	}

	public void addBindingOperation(com.obnefen.jaxrpc.f.d.g bindingOperation) {
		bindingOperations.add(bindingOperation);
		addModelElement(bindingOperation);
	}

	public com.obnefen.jaxrpc.f.d.g[] getBindingOperations() {
		com.obnefen.jaxrpc.f.d.g[] constants = new com.obnefen.jaxrpc.f.d.g[bindingOperations.size()];
		bindingOperations.toArray(constants);
		return constants;
	}

	/**
	 * Returns the first binding operation with that name, or null.
	 */
	public com.obnefen.jaxrpc.f.d.g findBindingOperation(String name) {
		for (Iterator i = bindingOperations.iterator(); i.hasNext();) {
			com.obnefen.jaxrpc.f.d.g op = (com.obnefen.jaxrpc.f.d.g) i.next();
			if (name != null && name.equals(op.getName()))
				return op;
		}
		return null;
	}
}
