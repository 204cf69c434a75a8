package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.MethodParamPartsMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;
import com.obnefen.eas.api.metamodel.WSDLReturnValueMapping;

import java.util.ArrayList;

/**
 * Default implementation of ServiceEndpointMethodMapping.
 */
public class ServiceEndpointMethodMappingImpl extends a implements ServiceEndpointMethodMapping {
	protected String javaMethodName;
	protected ArrayList methodParamPartsMappingsList = new ArrayList();
	protected WSDLReturnValueMapping wSDLReturnValueMapping;
	protected String wrappedElement;
	protected String wsdlOperation;


	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public void addMethodParamPartsMapping(MethodParamPartsMapping value) {
		methodParamPartsMappingsList.add(value);
	}

	public String getJavaMethodName() {
		return javaMethodName;
	}

	public MethodParamPartsMapping[] getMethodParamPartsMappings() {
		return (MethodParamPartsMapping[]) methodParamPartsMappingsList.toArray(new MethodParamPartsMapping[methodParamPartsMappingsList.size()]);
	}

	public WSDLReturnValueMapping getWSDLReturnValueMapping() {
		return wSDLReturnValueMapping;
	}

	public String getWsdlOperation() {
		return wsdlOperation;
	}

	public void setJavaMethodName(String value) {
		this.javaMethodName = value;
	}

	public void setWSDLReturnValueMapping(WSDLReturnValueMapping value) {
		this.wSDLReturnValueMapping = value;
	}

	public void setWrappedElement(String value) {
		this.wrappedElement = value;
	}

	public void setWsdlOperation(String value) {
		this.wsdlOperation = value;
	}
}
