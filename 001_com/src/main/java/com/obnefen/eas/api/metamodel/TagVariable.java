package com.obnefen.eas.api.metamodel;

/**
 * The tag variable element of the deployment model.
 */
public interface TagVariable extends ModelElement {

	public String getAlias();

	public boolean getDeclare();

	public String getNameFromAttribute();

	public int getScope();

	public Class getVariableClass();

	public void setAlias(String alias);

	public void setDeclare(boolean declare);

	public void setNameFromAttribute(String nameFromAttribute);

	public void setScope(int scope);

	public void setVariableClass(Class variableClass);
}
