package com.obnefen.eas.api.metamodel;

public interface ConnectorConfigPropertyHolder extends Namespace {

	public ConfigProperty getConfigProperty(String name);
}
