package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.a_2;

import javax.xml.namespace.QName;

/**
 * A reference by QName, resolved by the element that holds it.
 */
public class Reference extends a_2 implements com.obnefen.jaxrpc.f.d.v {

	protected QName qname;

	public Reference() {
	}

	public void setQName(QName qname) {
		this.qname = qname;
	}

	public QName getQName() {
		return qname;
	}
}
