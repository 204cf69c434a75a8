/*
 * Entity-component model that records a primary-key class and a reentrant flag, and always reports
 * itself as an entity.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.EjbCmpEntityComponent;
import com.obnefen.eas.api.metamodel.EjbEntityComponent;

public abstract class m
	 extends AbstractEjbComponent
	 implements   EjbEntityComponent
{
	
	protected  Class							primaryKeyClass;
	protected  boolean							reentrant;


	public void setPrimarykeyClass(Class cls) { primaryKeyClass = cls; }
	public Class getPrimarykeyClass() { return primaryKeyClass; }

	public boolean isEntityComponent() { return true; }

	/**
	 * Chosen by runtime type: a subclass that also implements EjbCmpEntityComponent reports
	 * container persistence, any other reports bean persistence.
	 */
	public String getPersistenceType() {
		if (this instanceof EjbCmpEntityComponent) {
			return PERSISTENCE_TYPE_CONTAINER;
		} else {
			return PERSISTENCE_TYPE_BEAN;
		}
	}


	/**
	 * @param reentrant The reentrant to set.
	 */
	public void setReentrant(boolean reentrant) {
		this.reentrant = reentrant;
	}	
	
	/**
	 * @return Returns the reentrant.
	 */
	public boolean isReentrant() {
		return reentrant;
	}




}
