/*
 * Extends NamespaceAwareBase. accept visits this mapping first and then calls the inherited
 * visitChildren. The method return value, WSDL message wrapper and part name are plain fields that
 * start null and are neither checked nor derived from one another.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.QNameWrapper;
import com.obnefen.eas.api.metamodel.WSDLReturnValueMapping;

/**
 * Default implementation of WSDLReturnValueMapping.
 */
public class WSDLReturnValueMappingImpl extends NamespaceAwareBase implements WSDLReturnValueMapping {
	/**
	 * Kept as an unparsed string, and it has no link to the WSDL message fields below.
	 */
	protected String methodReturnValue;
	protected QNameWrapper wsdlMessage;
	protected String wsdlMessagePartName;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public String getMethodReturnValue() {
		return methodReturnValue;
	}

	public QNameWrapper getWSDLMessage() {
		return wsdlMessage;
	}

	public String getWSDLMessagePartName() {
		return wsdlMessagePartName;
	}

	public void setMethodReturnValue(String methodReturnValue) {
		this.methodReturnValue = methodReturnValue;
	}

	public void setWSDLMessage(QNameWrapper wsdlMessage) {
		this.wsdlMessage = wsdlMessage;
	}

	public void setWSDLMessagePartName(String wsdlMessagePartName) {
		this.wsdlMessagePartName = wsdlMessagePartName;
	}
}
