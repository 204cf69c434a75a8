package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.a.d.TypeMappingRegistryImpl;
import com.obnefen.jaxrpc.e.TypeRegistry;
import com.obnefen.jaxrpc.f.NamespaceDeclaration;
import com.obnefen.jaxrpc.f.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.TypeMappingRegistry;

/**
 * The definitions element. Messages, port types, bindings and services are kept by QName; the
 * type mapping registry is built from the type repository on first use.
 */
public class WsdlDefinition extends d_2 implements com.obnefen.jaxrpc.f.d.a_2 {

	protected QName qname;

	protected String targetNamespace;

	protected List xmlNamespaces = new ArrayList();

	protected List types = new ArrayList();

	protected Map messages = new HashMap();

	protected Map portTypes = new HashMap();

	protected Map bindings = new HashMap();

	protected List services = new ArrayList();

	protected TypeRegistry typeRepository;

	protected TypeMappingRegistry typeMappingRegistry;

	/**
	 * A definition read for another one shares that one's type repository, so the types of both
	 * end up in one place. Without a parent a new repository is created.
	 */
	public WsdlDefinition(com.obnefen.jaxrpc.f.d.a_2 parentDefinition) {
		if (parentDefinition != null)
			typeRepository = parentDefinition.getTypeRepository();
		else
			typeRepository = new TypeRegistry();
	}

	public void setQName(QName qname) {
		this.qname = qname;
	}

	public QName getQName() {
		return qname;
	}

	public void setTargetNamespace(String targetNamespace) {
		this.targetNamespace = targetNamespace;
	}

	public String getTargetNamespace() {
		return targetNamespace;
	}

	public void addXMLNamespace(NamespaceDeclaration namespace) {
		xmlNamespaces.add(namespace);
		addModelElement(namespace);
	}

	public NamespaceDeclaration[] getXMLNamespaces() {
		NamespaceDeclaration[] namespaces = new NamespaceDeclaration[xmlNamespaces.size()];
		xmlNamespaces.toArray(namespaces);
		return namespaces;
	}

	/**
	 * The default namespace is declared with the empty prefix. The first declaration wins.
	 */
	public String getNamespaceURIFromPrefix(String prefix) {
		for (Iterator i = xmlNamespaces.iterator(); i.hasNext();) {
			NamespaceDeclaration ns = (NamespaceDeclaration) i.next();
			if (prefix == null ? ns.getPrefix() == null : prefix.equals(ns.getPrefix()))
				return ns.getValue();
		}
		return null;
	}

	/**
	 * A real prefix is preferred over the default namespace, so "prefix:name" can be built from
	 * the result; the empty prefix is returned only when no other is bound to the namespace.
	 */
	public String getPrefixFromNamespaceURI(String namespaceURI) {
		String defaultPrefix = null;
		for (Iterator i = xmlNamespaces.iterator(); i.hasNext();) {
			NamespaceDeclaration ns = (NamespaceDeclaration) i.next();
			if (namespaceURI != null && namespaceURI.equals(ns.getValue())) {
				if (ns.getPrefix() != null && ns.getPrefix().length() != 0)
					return ns.getPrefix();
				defaultPrefix = ns.getPrefix();
			}
		}
		return defaultPrefix;
	}

	public void addTypes(com.obnefen.jaxrpc.f.d.d types) {
		this.types.add(types);
		addModelElement(types);
	}

	public com.obnefen.jaxrpc.f.d.d[] getTypes() {
		com.obnefen.jaxrpc.f.d.d[] constants = new com.obnefen.jaxrpc.f.d.d[types.size()];
		types.toArray(constants);
		return constants;
	}

	public void addMessage(com.obnefen.jaxrpc.f.d.n message) {
		messages.put(message.getQName(), message);
		addModelElement(message);
	}

	public com.obnefen.jaxrpc.f.d.n findMessage(QName qname) {
		return (com.obnefen.jaxrpc.f.d.n) messages.get(qname);
	}

	public com.obnefen.jaxrpc.f.d.n[] getMessages() {
		Collection c = messages.values();
		com.obnefen.jaxrpc.f.d.n[] constants = new com.obnefen.jaxrpc.f.d.n[c.size()];
		c.toArray(constants);
		return constants;
	}

	public void addPortType(com.obnefen.jaxrpc.f.d.b portType) {
		portTypes.put(portType.getQName(), portType);
		addModelElement(portType);
	}

	public com.obnefen.jaxrpc.f.d.b findPortType(QName qname) {
		return (com.obnefen.jaxrpc.f.d.b) portTypes.get(qname);
	}

	/**
	 * Drops the port type from the lookups, e.g. when it has only a binding that is not SOAP.
	 */
	public void removePortType(QName qname) {
		Object portType = portTypes.remove(qname);
		if (portType != null)
			modelElements.remove(portType);
	}

	public com.obnefen.jaxrpc.f.d.b[] getPortTypes() {
		Collection c = portTypes.values();
		com.obnefen.jaxrpc.f.d.b[] constants = new com.obnefen.jaxrpc.f.d.b[c.size()];
		c.toArray(constants);
		return constants;
	}

	/**
	 * Returns a new set, so changing it leaves the definition untouched.
	 */
	public Set getPortTypeQNames() {
		return new HashSet(portTypes.keySet());
	}

	public void addBinding(com.obnefen.jaxrpc.f.d.f binding) {
		bindings.put(binding.getQName(), binding);
		addModelElement(binding);
	}

	public com.obnefen.jaxrpc.f.d.f findBinding(QName qname) {
		return (com.obnefen.jaxrpc.f.d.f) bindings.get(qname);
	}

	public com.obnefen.jaxrpc.f.d.f[] getBindings() {
		Collection c = bindings.values();
		com.obnefen.jaxrpc.f.d.f[] constants = new com.obnefen.jaxrpc.f.d.f[c.size()];
		c.toArray(constants);
		return constants;
	}

	/**
	 * Services are looked up by the QName they have at the time of the lookup, so a service may
	 * be added before its QName is set.
	 */
	public void addService(com.obnefen.jaxrpc.f.d.c service) {
		services.add(service);
		addModelElement(service);
	}

	public com.obnefen.jaxrpc.f.d.c findService(QName qname) {
		for (Iterator i = services.iterator(); i.hasNext();) {
			com.obnefen.jaxrpc.f.d.c service = (com.obnefen.jaxrpc.f.d.c) i.next();
			if (qname != null && qname.equals(service.getQName()))
				return service;
		}
		return null;
	}

	public com.obnefen.jaxrpc.f.d.c[] getServices() {
		com.obnefen.jaxrpc.f.d.c[] constants = new com.obnefen.jaxrpc.f.d.c[services.size()];
		services.toArray(constants);
		return constants;
	}

	public Set getServiceQNames() {
		Set qnames = new HashSet();
		for (Iterator i = services.iterator(); i.hasNext();)
			qnames.add(((com.obnefen.jaxrpc.f.d.c) i.next()).getQName());
		return qnames;
	}

	/**
	 * Returns the first port with that name in any service, or null.
	 */
	public com.obnefen.jaxrpc.f.d.e findWSDLPort(String portName) {
		for (Iterator i = services.iterator(); i.hasNext();) {
			com.obnefen.jaxrpc.f.d.e port = ((com.obnefen.jaxrpc.f.d.c) i.next()).findPort(portName);
			if (port != null)
				return port;
		}
		return null;
	}

	public TypeRegistry getTypeRepository() {
		return typeRepository;
	}

	public TypeMappingRegistry getTypeMappingRegistry() {
		if (typeMappingRegistry == null)
			typeMappingRegistry = new TypeMappingRegistryImpl(typeRepository);
		return typeMappingRegistry;
	}
}
