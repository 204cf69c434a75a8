package com.obnefen.eas.api.metamodel;

/**
 * The j2ee component reference element of the deployment model.
 */
public interface J2EEComponentReference extends ModelElement {
}
