package com.obnefen.eas.api.metamodel;

/**
 * The java xml type mapping element of the deployment model.
 */
public interface JavaXMLTypeMapping extends XMLNamespaceAwareNamespace {

	public void addVariableMapping(VariableMapping v);

	public String getJavaType();

	public QNameWrapper getRootTypeQName();

	public VariableMapping[] getVariableMappings();

	public void setJavaType(String name);

	public void setQNameScope(String scope);

	public void setRootTypeQName(QNameWrapper n);
}
