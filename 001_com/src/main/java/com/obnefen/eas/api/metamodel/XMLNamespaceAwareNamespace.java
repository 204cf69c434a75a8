package com.obnefen.eas.api.metamodel;

public interface XMLNamespaceAwareNamespace extends com.obnefen.eas.api.metamodel.Namespace {
}
