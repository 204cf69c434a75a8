package com.obnefen.eas.api.metamodel;

public interface JavaXMLTypeMapping extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
	public void addVariableMapping(com.obnefen.eas.api.metamodel.VariableMapping variableMapping);
	public java.lang.String getJavaType();
	public com.obnefen.eas.api.metamodel.QNameWrapper getRootTypeQName();
	public com.obnefen.eas.api.metamodel.VariableMapping[] getVariableMappings();
	public void setJavaType(java.lang.String name);
	public void setQNameScope(java.lang.String name);
	public void setRootTypeQName(com.obnefen.eas.api.metamodel.QNameWrapper qNameWrapper);
}
