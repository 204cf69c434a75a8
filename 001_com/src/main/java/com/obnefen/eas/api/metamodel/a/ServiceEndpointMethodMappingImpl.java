/*
 * Maps one Java method to a WSDL operation, with an optional wrapped element string and a return
 * value mapping held in a field. Parameter mappings are kept as children instead:
 * addMethodParamPartsMapping adds one, and getMethodParamPartsMappings selects children of that
 * type. Visiting reaches this element and then its children.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MetaModelVisitor;
import com.obnefen.eas.api.metamodel.MethodParamPartsMapping;
import com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping;
import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.api.metamodel.WSDLReturnValueMapping;

/**
 * Default implementation of ServiceEndpointMethodMapping.
 */
public class ServiceEndpointMethodMappingImpl extends NamespaceAwareBase implements ServiceEndpointMethodMapping {
	protected String javaMethodName;
	protected WSDLReturnValueMapping wsdlReturnValueMapping;
	/**
	 * Kept as a string and returned as given, with no parsing.
	 */
	protected String wrappedElement;
	protected String wsdlOperation;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
		visitChildren(visitor);
	}

	/**
	 * Goes into the general child elements rather than a field, which is where the getter finds
	 * it.
	 */
	public void addMethodParamPartsMapping(MethodParamPartsMapping methodParamPartsMapping) {
		addModelElement(methodParamPartsMapping);
	}

	public String getJavaMethodName() {
		return javaMethodName;
	}

	public MethodParamPartsMapping[] getMethodParamPartsMappings() {
		// Returns every child of the parameter mapping type, in the order the selection gives
		// them.
		return (MethodParamPartsMapping[]) selectModelElements(new TypePredicate(MethodParamPartsMapping.class), new MethodParamPartsMapping[0]);
	}

	public WSDLReturnValueMapping getWSDLReturnValueMapping() {
		return wsdlReturnValueMapping;
	}

	public String getWsdlOperation() {
		return wsdlOperation;
	}

	public void setJavaMethodName(String javaMethodName) {
		this.javaMethodName = javaMethodName;
	}

	/**
	 * Unlike the parameter mappings, this is held in a field and not added as a child, so the
	 * getter returns exactly this reference.
	 */
	public void setWSDLReturnValueMapping(WSDLReturnValueMapping wsdlReturnValueMapping) {
		this.wsdlReturnValueMapping = wsdlReturnValueMapping;
	}

	public void setWrappedElement(String wrappedElement) {
		this.wrappedElement = wrappedElement;
	}

	public void setWsdlOperation(String wsdlOperation) {
		this.wsdlOperation = wsdlOperation;
	}

	public String getWrappedElement() {
		return wrappedElement;
	}
}
