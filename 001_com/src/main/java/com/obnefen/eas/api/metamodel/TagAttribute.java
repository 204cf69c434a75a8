package com.obnefen.eas.api.metamodel;

/**
 * The tag attribute element of the deployment model.
 */
public interface TagAttribute extends ModelElement {

	public boolean getRTExprValue();

	public boolean getRequired();

	public Class getType();

	public boolean isFragment();

	public void setFragment(boolean fragment);

	public void setRTExprValue(boolean rTExprValue);

	public void setRequired(boolean required);

	public void setType(Class type);
}
