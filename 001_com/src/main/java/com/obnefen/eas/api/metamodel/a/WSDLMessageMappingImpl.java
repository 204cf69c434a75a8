/*
 * Extends NamespaceAwareBase instead of a. accept first visits this mapping and then calls the
 * inherited visitChildren, so the visitor sees the mapping before whatever that method visits. The
 * parameter mode, SOAP header flag, WSDL message and part name are plain fields with no
 * validation.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.WSDLMessageMapping;

/**
 * Default implementation of WSDLMessageMapping.
 */
public class WSDLMessageMappingImpl extends NamespaceAwareBase implements WSDLMessageMapping {
	/**
	 * A free-form string, which this class neither parses nor compares with any fixed set of
	 * modes.
	 */
	protected String parameterMode;
	protected boolean soapHeader;
	/**
	 * Held by reference, so the getter returns the same QNameWrapper object that was set.
	 */
	protected QNameWrapper wsdlMessage;
	protected String wsdlMessagePartName;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public String getParameterMode() {
		return parameterMode;
	}

	public QNameWrapper getWSDLMessage() {
		return wsdlMessage;
	}

	public String getWSDLMessagePartName() {
		return wsdlMessagePartName;
	}

	public boolean isSOAPHeader() {
		return soapHeader;
	}

	public void setParameterMode(String parameterMode) {
		this.parameterMode = parameterMode;
	}

	public void setSOAPHeader(boolean soapHeader) {
		this.soapHeader = soapHeader;
	}

	public void setWSDLMessage(QNameWrapper wsdlMessage) {
		this.wsdlMessage = wsdlMessage;
	}

	public void setWSDLMessagePartName(String wsdlMessagePartName) {
		this.wsdlMessagePartName = wsdlMessagePartName;
	}
}
