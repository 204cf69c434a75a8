/*
 * Declares queries for an endpoint interface's simple name, package and port type QName, and for
 * its operation data, either all through an iterator or one by name.
 */
package com.obnefen.jaxrpc.f.c;

import com.obnefen.jaxrpc.i.b.a_2;

import java.util.Iterator;

import javax.xml.namespace.QName;

public interface SEIDataLayer
{
	public String getSEIName();
	public String getSEIPackage();
	public QName getPortTypeQName();
	public Iterator getSEIOperationDataLayers();
	public OperationDataLayer getSEIOperationDataLayer(String name);
    public void setInterface(a_2 interfaze);
}
