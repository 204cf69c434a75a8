package com.obnefen.eas.api.metamodel;

public interface TagVariable extends ModelElement {

	public String getAlias();

	public boolean getDeclare();

	public String getNameFromAttribute();

	public int getScope();

	public Class getVariableClass();

	public void setAlias(String name);

	public void setDeclare(boolean flag);

	public void setNameFromAttribute(String name);

	public void setScope(int value);

	public void setVariableClass(Class aClass);
}
