package com.obnefen.eas.api.metamodel;

/**
 * The ejb entity component element of the deployment model.
 */
public interface EjbEntityComponent extends EjbComponent {
	public static final String PERSISTENCE_TYPE_BEAN = "Bean";
	public static final String PERSISTENCE_TYPE_CONTAINER = "Container";

	public String getPersistenceType();

	public Class getPrimarykeyClass();

	public boolean isReentrant();

	public void setPrimarykeyClass(Class cls);

	public void setReentrant(boolean reentrant);
}
