/*
 * Declares one tag attribute: its Java type and flags for required, runtime-expression values and
 * fragment. The first two flags are read through get-prefixed boolean getters.
 */
package com.obnefen.eas.api.metamodel;

/**
 * The tag attribute element of the deployment model.
 */
public interface TagAttribute extends ModelElement {

	public boolean getRTExprValue();

	public boolean getRequired();

	public Class getType();

	public boolean isFragment();

	public void setFragment(boolean value);

	public void setRTExprValue(boolean value);

	public void setRequired(boolean value);

	public void setType(Class value);
}
