package com.obnefen.eas.api.metamodel;

public interface VariableMapping extends XMLNamespaceAwareNamespace {

	public String getJavaVariableName();

	public String getXMLAttributeName();

	public String getXMLElementName();

	public void setDataMember(String name);

	public void setJavaVariableName(String name);

	public void setXMLAttributeName(String name);

	public void setXMLElementName(String name);
}
