package com.obnefen.eas.api.metamodel;

/**
 * The window state element of the deployment model.
 */
public interface WindowState extends ModelElement {
}
