package com.obnefen.eas.api.service;

import com.obnefen.eas.api.metamodel.ResourceReference;

import javax.resource.ResourceException;

/**
 * Creates the connection factories of resource adapters for resource references.
 */
public interface p {

	public Object createConnectionFactory(ResourceReference resRef) throws ResourceException;

	public Class getConnectionFactoryInterface();
}
