/*
 * Declares a scripting variable of a tag. It holds the variable's class, its scope as an int, a
 * declare flag, an alias, and the attribute that supplies its name.
 */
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

	public void setAlias(String value);

	public void setDeclare(boolean value);

	public void setNameFromAttribute(String value);

	public void setScope(int value);

	public void setVariableClass(Class value);
}
