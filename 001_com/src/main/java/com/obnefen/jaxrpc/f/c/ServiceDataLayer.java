/*
 * Declares queries for a service's interface name, package and QName, a port count, int-indexed
 * lookups of a Java port name and endpoint interface, and two setters.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.i.b.a_2;

import javax.xml.namespace.QName;

public interface ServiceDataLayer
{
	public String getServiceInterfaceName();
	public String getServiceInterfacePackage();
	public QName getServiceQName();
	public int getNumberOfPorts();
	public String getJavaPortName(int i);
	public a_2 getServiceEndpointInterface(int i);

    public void setServiceInterface(a_2 intface);
    public void setServiceImpl(com.obnefen.jaxrpc.i.b.JavaClass service);
}
