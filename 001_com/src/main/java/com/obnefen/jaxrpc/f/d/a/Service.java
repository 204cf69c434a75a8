/*
 * Models a service with a qualified name, ports keyed by port name, and a Java service interface
 * and implementation class. Adding a port registers it as a child model element. The Java types
 * are stored without registration.
 */
package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.d_2;
import com.obnefen.jaxrpc.i.b.a_2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class Service extends d_2 implements com.obnefen.jaxrpc.f.d.c {

	protected QName qname;

	protected a_2 serviceInterface;

	protected com.obnefen.jaxrpc.i.b.JavaClass serviceInterfaceImpl;

	protected Map ports = new HashMap();

	public void setQName(QName qname) {
		this.qname = qname;
	}

	public QName getQName() {
		return qname;
	}

	public void setServiceInterface(a_2 serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	public a_2 getServiceInterface() {
		return serviceInterface;
	}

	public void setServiceInterfaceImpl(com.obnefen.jaxrpc.i.b.JavaClass serviceInterfaceImpl) {
		this.serviceInterfaceImpl = serviceInterfaceImpl;
	}

	public com.obnefen.jaxrpc.i.b.JavaClass getServiceInterfaceImpl() {
		return serviceInterfaceImpl;
	}

	public void addPort(com.obnefen.jaxrpc.f.d.e port) {
		// Ports with equal names overwrite each other in the map, and a null name becomes a null
		// key, which HashMap accepts.
		ports.put(port.getName(), port);
		addModelElement(port);
	}

	/**
	 * Returns a new array in HashMap iteration order, not insertion order.
	 */
	public com.obnefen.jaxrpc.f.d.e[] getPorts() {
		if (ports != null) {
			Collection c = ports.values();
			com.obnefen.jaxrpc.f.d.e[] constants = new com.obnefen.jaxrpc.f.d.e[c.size()];
			c.toArray(constants);
			return constants;
		} else {
			return new com.obnefen.jaxrpc.f.d.e[0];
		}
	}

	/**
	 * Returns null when no port was added under that name.
	 */
	public com.obnefen.jaxrpc.f.d.e findPort(String name) {
		if (ports.containsKey(name))
			return (com.obnefen.jaxrpc.f.d.e) ports.get(name);
		else
			return null;
	}
}
