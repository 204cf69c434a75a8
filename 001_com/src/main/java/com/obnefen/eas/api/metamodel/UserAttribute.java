package com.obnefen.eas.api.metamodel;

/**
 * The user attribute element of the deployment model.
 */
public interface UserAttribute extends ModelElement {
}
