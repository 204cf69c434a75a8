/*
 * Named schema container for a complex type that can also carry a mapped Java type.
 */
package com.obnefen.jaxrpc.f.e;

import javax.xml.namespace.QName;

public interface ComplexType extends SchemaElementContainer, NamedJavaType {

	public void setName(QName name);

	public QName getName();
}
