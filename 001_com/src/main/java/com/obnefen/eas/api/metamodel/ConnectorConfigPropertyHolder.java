package com.obnefen.eas.api.metamodel;

/**
 * The connector config property holder element of the deployment model.
 */
public interface ConnectorConfigPropertyHolder extends Namespace {

	public ConfigProperty getConfigProperty(String name);
}
