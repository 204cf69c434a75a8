package com.obnefen.eas.api.metamodel;

public interface EjbStatelessSessionComponent extends com.obnefen.eas.api.metamodel.EjbSessionComponent {
	public java.lang.Class getServiceEndpointClass();
	public void setServiceEndpointClass(java.lang.Class aClass);
}
