/*
 * Models a port type: a qualified name, operations keyed by operation name, and an associated Java
 * interface and stub class. Adding an operation registers it as a child model element. The Java
 * interface and stub are stored without registration.
 */
package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.d_2;
import com.obnefen.jaxrpc.i.b.a_2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The portType element.
 */


public class PortType extends d_2 implements com.obnefen.jaxrpc.f.d.b {

	protected QName qname;

	protected Map operations = new HashMap();

	protected a_2 _interface;

	protected com.obnefen.jaxrpc.i.b.JavaClass stub;

	public void setQName(QName qname) {
		this.qname = qname;
	}

	public QName getQName() {
		return qname;
	}

	/**
	 * A later operation with an existing name replaces the earlier one in the map, so only the
	 * last of two same-named operations can be found or listed.
	 */
	public void addOperation(com.obnefen.jaxrpc.f.d.l operation) {
		operations.put(operation.getName(), operation);
		addModelElement(operation);
	}

	public com.obnefen.jaxrpc.f.d.l[] getOperations() {
		if (operations != null) {
			Collection c = operations.values();
			com.obnefen.jaxrpc.f.d.l[] constants = new com.obnefen.jaxrpc.f.d.l[c.size()];
			c.toArray(constants);
			return constants;
		} else {
			return new com.obnefen.jaxrpc.f.d.l[0];
		}
	}

	public com.obnefen.jaxrpc.f.d.l findOperation(String name) {
		if (operations.containsKey(name))
			return (com.obnefen.jaxrpc.f.d.l) operations.get(name);
		else
			return null;
	}

	public void setJavaInterface(a_2 javaInterface) {
		_interface = javaInterface;
	}

	public a_2 getJavaInterface() {
		return _interface;
	}

	/**
	 * Requires setJavaInterface to have been called first, since it reads the stored interface
	 * directly.
	 */
	public String getJavaInterfaceName() {
		return _interface.asFullyQualifiedName();
	}

	public void setStub(com.obnefen.jaxrpc.i.b.JavaClass stub) {
		this.stub = stub;
	}

	public com.obnefen.jaxrpc.i.b.JavaClass getStub() {
		return stub;
	}
}
