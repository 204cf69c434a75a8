package com.obnefen.eas.api.metamodel;

/**
 * The generic namespace element of the deployment model.
 */
public interface GenericNamespace extends Namespace {
}
