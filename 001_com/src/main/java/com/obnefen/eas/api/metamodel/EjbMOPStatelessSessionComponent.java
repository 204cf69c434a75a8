package com.obnefen.eas.api.metamodel;

import com.obnefen.eas.api.comm.ObjectID;

import javax.naming.Context;

/**
 * The ejb mop stateless session component element of the deployment model.
 */
public interface EjbMOPStatelessSessionComponent extends EjbStatelessSessionComponent {

	public Context getJavaCompContext();

	public ObjectID getSingletonObjectID();
}
