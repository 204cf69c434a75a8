package com.obnefen.eas.api.metamodel;

public interface EjbReference extends com.obnefen.eas.api.metamodel.J2EEComponentReference {
	public static final java.lang.String EJB_REF_TYPE_ENTITY = "Entity";
	public static final java.lang.String EJB_REF_TYPE_SESSION = "Session";
	public java.lang.String getEjbLinkName();
	public com.obnefen.eas.api.metamodel.EjbComponent getEjbLinkValue();
	public java.lang.String getHomeName();
	public java.lang.String getJndiName();
	public java.lang.String getRemoteName();
	public java.lang.String getType();
	public boolean isLocal();
	public void setEjbLinkName(java.lang.String name);
	public void setHomeName(java.lang.String name);
	public void setJndiName(java.lang.String name);
	public void setLocal(boolean flag);
	public void setLocalHomeName(java.lang.String name);
	public void setLocalName(java.lang.String name);
	public void setRemoteName(java.lang.String name);
	public void setType(java.lang.String name);
}
