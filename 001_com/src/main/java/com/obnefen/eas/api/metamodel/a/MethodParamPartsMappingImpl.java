/*
 * Maps one method parameter to a WSDL message mapping. The position and type are kept as strings
 * beside a reference to that message mapping. Visiting reaches this element and then its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.MethodParamPartsMapping;
import com.obnefen.eas.api.metamodel.WSDLMessageMapping;

/**
 * Default implementation of MethodParamPartsMapping.
 */
public class MethodParamPartsMappingImpl extends NamespaceAwareBase implements MethodParamPartsMapping {
	/**
	 * The position stays text; nothing here checks that it is a number.
	 */
	protected String paramPosition;
	protected String paramType;
	protected WSDLMessageMapping wsdlMessageMapping;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	public String getParamPosition() {
		return paramPosition;
	}

	public String getParamType() {
		return paramType;
	}

	public WSDLMessageMapping getWSDLMessageMapping() {
		return wsdlMessageMapping;
	}

	public void setParamPosition(String paramPosition) {
		this.paramPosition = paramPosition;
	}

	public void setParamType(String paramType) {
		this.paramType = paramType;
	}

	public void setWSDLMessageMapping(WSDLMessageMapping wsdlMessageMapping) {
		this.wsdlMessageMapping = wsdlMessageMapping;
	}
}
