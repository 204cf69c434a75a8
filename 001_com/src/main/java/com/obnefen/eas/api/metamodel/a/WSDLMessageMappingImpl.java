package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.WSDLMessageMapping;

/**
 * Default implementation of WSDLMessageMapping.
 */
public class WSDLMessageMappingImpl extends a implements WSDLMessageMapping {
	protected String parameterMode;
	protected boolean sOAPHeader;
	protected QNameWrapper wSDLMessage;
	protected String wSDLMessagePartName;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getParameterMode() {
		return parameterMode;
	}

	public QNameWrapper getWSDLMessage() {
		return wSDLMessage;
	}

	public String getWSDLMessagePartName() {
		return wSDLMessagePartName;
	}

	public boolean isSOAPHeader() {
		return sOAPHeader;
	}

	public void setParameterMode(String value) {
		this.parameterMode = value;
	}

	public void setSOAPHeader(boolean value) {
		this.sOAPHeader = value;
	}

	public void setWSDLMessage(QNameWrapper value) {
		this.wSDLMessage = value;
	}

	public void setWSDLMessagePartName(String value) {
		this.wSDLMessagePartName = value;
	}
}
