package com.obnefen.eas.api.metamodel;

public interface EjbStatelessSessionComponent extends com.obnefen.eas.api.metamodel.EjbSessionComponent {
	public com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent getServiceEndpointClass();
	public void setServiceEndpointClass(java.lang.Class aClass);
}
