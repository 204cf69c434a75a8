package com.obnefen.eas.api.service;

import com.obnefen.eas.api.metamodel.ResourceReference;

import javax.resource.ResourceException;

public interface p {

	public Object createConnectionFactory(ResourceReference resRef) throws ResourceException;

	public Class getConnectionFactoryInterface();
}
