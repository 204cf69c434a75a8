package com.obnefen.eas.api.service;

import com.obnefen.eas.api.comm.bFactory;
import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.PortComponent;

/**
 * Installs an EJB port component as a web service endpoint.
 */
public interface h {

	public void install(EjbComponent ejb, PortComponent port, String mapping, String jndiName, bFactory fac);
}
