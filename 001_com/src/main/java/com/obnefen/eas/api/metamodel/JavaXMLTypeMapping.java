package com.obnefen.eas.api.metamodel;

/**
 * The java xml type mapping element of the deployment model.
 */
public interface JavaXMLTypeMapping extends XMLNamespaceAwareNamespace {

	public void addVariableMapping(VariableMapping variableMapping);

	public String getJavaType();

	public QNameWrapper getRootTypeQName();

	public VariableMapping[] getVariableMappings();

	public void setJavaType(String javaType);

	public void setQNameScope(String qNameScope);

	public void setRootTypeQName(QNameWrapper rootTypeQName);
}
