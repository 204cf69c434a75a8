package com.obnefen.eas.api.metamodel;

public interface EjbWebserviceWebApplication extends com.obnefen.eas.api.metamodel.Namespace {
	public void addWebServiceEjbJar(java.lang.String name, com.obnefen.eas.api.metamodel.EjbJar ejbJar);
	public com.obnefen.eas.api.metamodel.EjbMOPStatelessSessionComponent findEJB(java.lang.String name);
	public boolean getAuthMethod();
	public java.lang.ClassLoader getEJBContainerClassLoader();
	public com.obnefen.eas.api.comm.bFactory getInvocationFactory();
	public javax.naming.Context getJavaCompContext(java.lang.String name);
	public com.obnefen.eas.api.metamodel.a.jb getMetaModelFactory();
	public com.obnefen.util.dir.DirHandle getRootDir(java.lang.String name);
	public com.obnefen.eas.api.metamodel.SecurityRole[] getSecurityRoles();
	public void setAuthMethod(boolean flag);
	public void setContextRoot(java.lang.String name);
	public void setDisplayName(java.lang.String name);
	public void setInvocationFactory(com.obnefen.eas.api.comm.bFactory bFactory);
	public void setMetaModelFactory(com.obnefen.eas.api.metamodel.a.jb jb);
	public void setRealmName(java.lang.String name);
	public void setURI(java.lang.String name);
}
