package com.obnefen.eas.api.metamodel;

public interface JavaXMLTypeMapping extends XMLNamespaceAwareNamespace {

	public void addVariableMapping(VariableMapping variableMapping);

	public String getJavaType();

	public QNameWrapper getRootTypeQName();

	public VariableMapping[] getVariableMappings();

	public void setJavaType(String name);

	public void setQNameScope(String name);

	public void setRootTypeQName(QNameWrapper qNameWrapper);
}
