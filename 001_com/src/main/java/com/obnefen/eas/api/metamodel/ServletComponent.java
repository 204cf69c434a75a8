package com.obnefen.eas.api.metamodel;

/**
 * The servlet component element of the deployment model.
 */
public interface ServletComponent extends WebComponent {
}
