package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.NamespaceDeclaration;

/**
 * Creates the elements of the WSDL model.
 */
public interface t {

	/**
	 * Creates a definition. A definition created for another one (an imported WSDL) shares that
	 * one's type repository; null creates a root definition.
	 */
	public a_2 createDefinition(a_2 parentDefinition);

	public NamespaceDeclaration createXMLNamespace(String prefix, String namespaceURI);

	public d createWSDLTypes();

	public n createMessage();

	public o createPart();

	public b createPortType();

	public l createOperation();

	public m createInput();

	public p createOutput();

	public y createFault();

	public f createBinding();

	public h createSOAPBinding();

	public g createBindingOperation();

	public k createSOAPOperation();

	public i createBindingInput();

	public r createBindingOutput();

	public j createSOAPBody();

	public w createSOAPHeader();

	public x createSOAPHeaderFault();

	public c createService();

	public e createPort();

	public q createSOAPAddress();

	public v createReference();
}
