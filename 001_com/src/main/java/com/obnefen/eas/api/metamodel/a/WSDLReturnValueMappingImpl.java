package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.WSDLReturnValueMapping;

/**
 * Default implementation of WSDLReturnValueMapping.
 */
public class WSDLReturnValueMappingImpl extends a implements WSDLReturnValueMapping {
	protected String methodReturnValue;
	protected QNameWrapper wSDLMessage;
	protected String wSDLMessagePartName;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getMethodReturnValue() {
		return methodReturnValue;
	}

	public QNameWrapper getWSDLMessage() {
		return wSDLMessage;
	}

	public String getWSDLMessagePartName() {
		return wSDLMessagePartName;
	}

	public void setMethodReturnValue(String value) {
		this.methodReturnValue = value;
	}

	public void setWSDLMessage(QNameWrapper value) {
		this.wSDLMessage = value;
	}

	public void setWSDLMessagePartName(String value) {
		this.wSDLMessagePartName = value;
	}
}
