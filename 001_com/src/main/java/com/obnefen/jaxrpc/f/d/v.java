package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.b_2;

import javax.xml.namespace.QName;

/**
 * A reference by QName to another element of the definition, e.g. a binding's port type.
 */
public interface v extends b_2 {

	public void setQName(QName qname);

	public QName getQName();
}
