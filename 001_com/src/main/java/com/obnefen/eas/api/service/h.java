package com.obnefen.eas.api.service;

public interface h {
	public void install(com.obnefen.eas.api.metamodel.EjbComponent ejbComponent, com.obnefen.eas.api.metamodel.PortComponent portComponent, java.lang.String name, java.lang.String name2, com.obnefen.eas.api.comm.bFactory bFactory);
}
