package com.obnefen.eas.api.metamodel;

import javax.xml.namespace.QName;

/**
 * The q name wrapper element of the deployment model.
 */
public interface QNameWrapper extends ModelElement {

	public QName asQName();

	public String getLocalPart();

	public void putQName(QName value);

	public void setLocalPart(String value);

	public void setNamespaceURI(String value);

	public String getNamespaceURI();
}
