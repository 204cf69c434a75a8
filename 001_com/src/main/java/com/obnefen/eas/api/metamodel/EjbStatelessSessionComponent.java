package com.obnefen.eas.api.metamodel;

/**
 * The ejb stateless session component element of the deployment model.
 */
public interface EjbStatelessSessionComponent extends EjbSessionComponent {

	public Class getServiceEndpointClass();

	public void setServiceEndpointClass(Class serviceEndpointClass);
}
