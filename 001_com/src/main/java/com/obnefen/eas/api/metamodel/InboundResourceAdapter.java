package com.obnefen.eas.api.metamodel;

/**
 * The inbound resource adapter element of the deployment model.
 */
public interface InboundResourceAdapter extends Namespace {
}
