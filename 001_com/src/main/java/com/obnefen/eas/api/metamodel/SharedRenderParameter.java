package com.obnefen.eas.api.metamodel;

/**
 * The shared render parameter element of the deployment model.
 */
public interface SharedRenderParameter extends ModelElement {
}
