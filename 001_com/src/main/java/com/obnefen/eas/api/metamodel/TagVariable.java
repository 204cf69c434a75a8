package com.obnefen.eas.api.metamodel;

public interface TagVariable extends com.obnefen.eas.api.metamodel.ModelElement {
	public java.lang.String getAlias();
	public boolean getDeclare();
	public java.lang.String getNameFromAttribute();
	public int getScope();
	public java.lang.Class getVariableClass();
	public void setAlias(java.lang.String name);
	public void setDeclare(boolean flag);
	public void setNameFromAttribute(java.lang.String name);
	public void setScope(int value);
	public void setVariableClass(java.lang.Class aClass);
}
