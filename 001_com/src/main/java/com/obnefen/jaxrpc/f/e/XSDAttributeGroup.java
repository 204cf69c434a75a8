/*
 * Named schema container for an attribute group that also records a referenced group's qualified
 * name.
 */
package com.obnefen.jaxrpc.f.e;

import javax.xml.namespace.QName;

public interface XSDAttributeGroup extends SchemaElementContainer, NamedJavaType {

	public void setRef(QName ref);

	public QName getRef();
}
