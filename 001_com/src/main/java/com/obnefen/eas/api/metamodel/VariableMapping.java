package com.obnefen.eas.api.metamodel;

public interface VariableMapping extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public java.lang.String getJavaVariableName();
	public java.lang.String getXMLAttributeName();
	public java.lang.String getXMLElementName();
	public void setDataMember(java.lang.String name);
	public void setJavaVariableName(java.lang.String name);
	public void setXMLAttributeName(java.lang.String name);
	public void setXMLElementName(java.lang.String name);
}
