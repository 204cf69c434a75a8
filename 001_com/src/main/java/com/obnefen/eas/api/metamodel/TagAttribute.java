package com.obnefen.eas.api.metamodel;

public interface TagAttribute extends com.obnefen.eas.api.metamodel.ModelElement {
	public boolean getRTExprValue();
	public boolean getRequired();
	public java.lang.Class getType();
	public boolean isFragment();
	public void setFragment(boolean flag);
	public void setRTExprValue(boolean flag);
	public void setRequired(boolean flag);
	public void setType(java.lang.Class aClass);
}
