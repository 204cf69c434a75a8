/*
 * Implements the t factory for the WSDL model: each create method builds one concrete class and
 * returns it through its interface type, so callers depend only on the interfaces. Only
 * createDefinition and createXMLNamespace take arguments, and only createXMLNamespace sets any
 * state on the object it builds.
 */
package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.NamespaceDeclaration;

/**
 * Creates the elements of the WSDL model. Every call returns a new instance.
 */
public class a implements com.obnefen.jaxrpc.f.d.t {

	/**
	 * The parent is handed unchanged to the WsdlDefinition constructor. Pass null for a definition
	 * that has no parent.
	 */
	public com.obnefen.jaxrpc.f.d.a_2 createDefinition(com.obnefen.jaxrpc.f.d.a_2 parentDefinition) {
		return new WsdlDefinition(parentDefinition);
	}

	public NamespaceDeclaration createXMLNamespace(String prefix, String namespaceURI) {
		// g stores both strings as given, with no checks, so a null or empty prefix is kept as it
		// is. The namespace URI is held in the field that g calls value.
		NamespaceDeclaration ns = new com.obnefen.jaxrpc.f.g();
		ns.setPrefix(prefix);
		ns.setValue(namespaceURI);
		return ns;
	}

	/**
	 * The types element is built by the Definitions class, used here under that name.
	 */
	public com.obnefen.jaxrpc.f.d.d createWSDLTypes() {
		return new Definitions();
	}

	public com.obnefen.jaxrpc.f.d.n createMessage() {
		return new Message();
	}

	public com.obnefen.jaxrpc.f.d.o createPart() {
		return new Part();
	}

	public com.obnefen.jaxrpc.f.d.b createPortType() {
		return new PortType();
	}

	public com.obnefen.jaxrpc.f.d.l createOperation() {
		return new Operation();
	}

	public com.obnefen.jaxrpc.f.d.m createInput() {
		return new Input();
	}

	public com.obnefen.jaxrpc.f.d.p createOutput() {
		return new Output();
	}

	public com.obnefen.jaxrpc.f.d.y createFault() {
		return new Fault();
	}

	public com.obnefen.jaxrpc.f.d.f createBinding() {
		return new Binding();
	}

	public com.obnefen.jaxrpc.f.d.h createSOAPBinding() {
		return new SoapBinding();
	}

	public com.obnefen.jaxrpc.f.d.g createBindingOperation() {
		return new BindingOperation();
	}

	public com.obnefen.jaxrpc.f.d.k createSOAPOperation() {
		return new SoapOperation();
	}

	public com.obnefen.jaxrpc.f.d.i createBindingInput() {
		return new BindingInput();
	}

	public com.obnefen.jaxrpc.f.d.r createBindingOutput() {
		return new BindingOutput();
	}

	public com.obnefen.jaxrpc.f.d.j createSOAPBody() {
		return new SoapBody();
	}

	public com.obnefen.jaxrpc.f.d.w createSOAPHeader() {
		return new SoapHeader();
	}

	public com.obnefen.jaxrpc.f.d.x createSOAPHeaderFault() {
		return new SoapHeaderFault();
	}

	public com.obnefen.jaxrpc.f.d.c createService() {
		return new Service();
	}

	public com.obnefen.jaxrpc.f.d.e createPort() {
		return new Port();
	}

	public com.obnefen.jaxrpc.f.d.q createSOAPAddress() {
		return new SoapAddress();
	}

	public com.obnefen.jaxrpc.f.d.v createReference() {
		return new Reference();
	}
}
