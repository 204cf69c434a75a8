package com.obnefen.eas.api.metamodel;

public interface ConnectorConfigPropertyHolder extends com.obnefen.eas.api.metamodel.Namespace {
	public com.obnefen.eas.api.metamodel.ConfigProperty getConfigProperty(java.lang.String name);
}
