package com.obnefen.eas.api.metamodel;

public interface ServletMapper extends com.obnefen.eas.api.metamodel.ModelElement {
	public void addMapping(java.lang.String name, com.obnefen.eas.api.metamodel.ServletComponent servletComponent);
	public com.obnefen.eas.api.metamodel.ServletMappingResult map(java.lang.String name);
	public com.obnefen.eas.api.metamodel.ServletMappingResult[] mapAll(java.lang.String name);
}
