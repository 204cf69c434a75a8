package com.obnefen.eas.api.service;

import com.obnefen.eas.api.metamodel.ResourceReference;

public interface p {

	public Object createConnectionFactory(ResourceReference resRef);

	public Class getConnectionFactoryInterface();
}
