package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The WSDL message element. Its parts keep the order they were added in.
 */
public interface n extends c_2 {

	public void setQName(QName qname);

	public QName getQName();

	public void addPart(o part);

	public o[] getParts();

	/**
	 * The parts as a read-only list, in message order.
	 */
	public List getPartCollection();

	public o findPart(String name);
}
