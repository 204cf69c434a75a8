/*
 * Schema container for a list type, recording the qualified name of its item type.
 */
package com.obnefen.jaxrpc.f.e;

import javax.xml.namespace.QName;

public interface XSDList extends SchemaElementContainer {

	public void setItemType(QName itemType);

	public QName getItemType();
}
