package com.obnefen.eas.api.metamodel;

/**
 * The shared session attribute element of the deployment model.
 */
public interface SharedSessionAttribute extends ModelElement {

	public void setAttributeClass(Class value);

	public Class getAttributeClass();
}
