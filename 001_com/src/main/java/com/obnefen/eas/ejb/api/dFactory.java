package com.obnefen.eas.ejb.api;

import com.obnefen.eas.api.metamodel.EjbComponent;

/**
 * Creates the meta-objects of EJB homes and instances.
 */
public interface dFactory
{
	public e createHomeMetaObject(EjbComponent ejb) throws Exception;

	public f createInstanceMetaObject(EjbComponent ejb) throws Exception;
}
