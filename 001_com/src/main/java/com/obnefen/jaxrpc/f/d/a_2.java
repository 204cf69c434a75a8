package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.NamespaceDeclaration;
import com.obnefen.jaxrpc.f.c_2;

import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMappingRegistry;

/**
 * The WSDL definitions element: the root of the WSDL model. It holds the types, messages, port
 * types, bindings and services, the namespace declarations, and the type repository that maps the
 * schema types to Java types.
 */
public interface a_2 extends c_2 {

	public void setQName(QName qname);

	public QName getQName();

	public void setTargetNamespace(String targetNamespace);

	public String getTargetNamespace();

	public void addXMLNamespace(NamespaceDeclaration namespace);

	public NamespaceDeclaration[] getXMLNamespaces();

	/**
	 * Returns the namespace URI bound to the prefix, or null if the prefix is not declared.
	 */
	public String getNamespaceURIFromPrefix(String prefix);

	/**
	 * Returns a prefix bound to the namespace URI, or null if none is declared.
	 */
	public String getPrefixFromNamespaceURI(String namespaceURI);

	/**
	 * A definition may hold several types elements, e.g. one per imported document.
	 */
	public void addTypes(d types);

	public d[] getTypes();

	public void addMessage(n message);

	public n findMessage(QName qname);

	public n[] getMessages();

	public void addPortType(b portType);

	public b findPortType(QName qname);

	public void removePortType(QName qname);

	public b[] getPortTypes();

	public Set getPortTypeQNames();

	public void addBinding(f binding);

	public f findBinding(QName qname);

	public f[] getBindings();

	public void addService(c service);

	public c findService(QName qname);

	public c[] getServices();

	public Set getServiceQNames();

	/**
	 * Finds a port by name in any service of this definition.
	 */
	public e findWSDLPort(String portName);

	public com.obnefen.jaxrpc.e.TypeRegistry getTypeRepository();

	public TypeMappingRegistry getTypeMappingRegistry();
}
