package com.obnefen.eas.api.metamodel;

public interface EjbStatelessSessionComponent extends EjbSessionComponent {

	public Class getServiceEndpointClass();

	public void setServiceEndpointClass(Class aClass);
}
