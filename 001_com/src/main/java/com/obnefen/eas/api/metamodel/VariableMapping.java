/*
 * Declares how a Java variable maps to an XML element name or attribute name. A data member string
 * can also be set.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The variable mapping element of the deployment model.
 */
public interface VariableMapping extends XMLNamespaceAwareNamespace {

	public String getJavaVariableName();

	public String getXMLAttributeName();

	public String getXMLElementName();

	public void setDataMember(String dataMember);

	public void setJavaVariableName(String javaVariableName);

	public void setXMLAttributeName(String xmlAttributeName);

	public void setXMLElementName(String xmlElementName);
}
