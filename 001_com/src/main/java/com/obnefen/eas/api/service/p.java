package com.obnefen.eas.api.service;

public interface p {
	public java.lang.Object createConnectionFactory(com.obnefen.eas.api.metamodel.ResourceReference resourceReference);
	public java.lang.Class getConnectionFactoryInterface();
}
