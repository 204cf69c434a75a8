package com.obnefen.eas.api.metamodel;

public interface PortName extends XMLNamespaceAwareNamespace {
}
