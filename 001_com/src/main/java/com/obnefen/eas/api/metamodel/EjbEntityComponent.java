package com.obnefen.eas.api.metamodel;

public interface EjbEntityComponent extends EjbComponent {
	public static final String PERSISTENCE_TYPE_BEAN = "Bean";
	public static final String PERSISTENCE_TYPE_CONTAINER = "Container";

	public String getPersistenceType();

	public Class getPrimarykeyClass();

	public boolean isReentrant();

	public void setPrimarykeyClass(Class aClass);

	public void setReentrant(boolean flag);
}
