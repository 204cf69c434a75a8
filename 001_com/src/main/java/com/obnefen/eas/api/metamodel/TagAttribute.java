package com.obnefen.eas.api.metamodel;

public interface TagAttribute extends ModelElement {

	public boolean getRTExprValue();

	public boolean getRequired();

	public Class getType();

	public boolean isFragment();

	public void setFragment(boolean flag);

	public void setRTExprValue(boolean flag);

	public void setRequired(boolean flag);

	public void setType(Class aClass);
}
