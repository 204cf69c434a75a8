package com.obnefen.eas.api.metamodel;

/**
 * The port name element of the deployment model.
 */
public interface PortName extends XMLNamespaceAwareNamespace {
}
