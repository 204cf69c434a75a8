package com.obnefen.eas.api.service;

public interface h {
	public void install(com.obnefen.eas.api.metamodel.EjbSessionComponent ejbSessionComponent, com.obnefen.eas.api.metamodel.PortComponent portComponent, java.lang.String name, java.lang.Object value, com.obnefen.eas.ejb.container.ReflectiveEjbContainer reflectiveEjbContainer);
}
