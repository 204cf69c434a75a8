/*
 * Named schema container for a simple type that can also carry a mapped Java type.
 */
package com.obnefen.jaxrpc.f.e;

import javax.xml.namespace.QName;

public interface XSDSimpleType extends SchemaElementContainer, NamedJavaType {

	public void setName(QName name);

	public QName getName();
}
