/*
 * Schema container for a restriction, recording the qualified name of the base type it restricts.
 */
package com.obnefen.jaxrpc.f.e;

import javax.xml.namespace.QName;

public interface Restriction extends SchemaElementContainer {

	public void setBase(QName base);

	public QName getBase();
}
