package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.MethodParamPartsMapping;
import com.obnefen.eas.api.metamodel.WSDLMessageMapping;

/**
 * Default implementation of MethodParamPartsMapping.
 */
public class MethodParamPartsMappingImpl extends a implements MethodParamPartsMapping {
	protected String paramPosition;
	protected String paramType;
	protected WSDLMessageMapping wSDLMessageMapping;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public String getParamPosition() {
		return paramPosition;
	}

	public String getParamType() {
		return paramType;
	}

	public WSDLMessageMapping getWSDLMessageMapping() {
		return wSDLMessageMapping;
	}

	public void setParamPosition(String value) {
		this.paramPosition = value;
	}

	public void setParamType(String value) {
		this.paramType = value;
	}

	public void setWSDLMessageMapping(WSDLMessageMapping value) {
		this.wSDLMessageMapping = value;
	}
}
