package com.obnefen.eas.api.metamodel;

public interface PortName extends com.obnefen.eas.api.metamodel.XMLNamespaceAwareNamespace {
}
