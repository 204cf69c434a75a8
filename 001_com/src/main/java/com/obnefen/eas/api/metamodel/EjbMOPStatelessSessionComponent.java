package com.obnefen.eas.api.metamodel;

public interface EjbMOPStatelessSessionComponent extends com.obnefen.eas.api.metamodel.EjbStatelessSessionComponent {
	public javax.naming.Context getJavaCompContext();
	public com.obnefen.eas.api.comm.ObjectID getSingletonObjectID();
}
