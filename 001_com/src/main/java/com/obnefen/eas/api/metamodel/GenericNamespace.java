package com.obnefen.eas.api.metamodel;

public interface GenericNamespace extends com.obnefen.eas.api.metamodel.Namespace {
}
