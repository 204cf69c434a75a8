package com.obnefen.eas.api.metamodel;

public interface GenericNamespace extends Namespace {
}
