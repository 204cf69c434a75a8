package com.obnefen.eas.api.metamodel;

import javax.xml.namespace.QName;

public interface QNameWrapper extends ModelElement {

	public QName asQName();

	public String getLocalPart();

	public void putQName(QName qName);

	public void setLocalPart(String name);

	public void setNamespaceURI(String name);
}
