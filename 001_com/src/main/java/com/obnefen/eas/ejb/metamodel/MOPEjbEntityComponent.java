/*
 * Declares the entity-component contract for the MOP layer: two persistence-kind queries, plus
 * paired setters and getters for six entity lifecycle operations, each held as an l.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbEntityComponent;

public interface MOPEjbEntityComponent
	extends MOPEjbComponent, EjbEntityComponent
{
	/**
	 * These are two independent queries, and nothing here forces exactly one of them to be true.
	 */
	boolean isBeanManagedPersistence();
	boolean isContainerManagedPersistence();

	// Entity bean lifecycle operations.

	void setMOPEjbSetEntityContextOperation(l operation);
	l getMOPEjbSetEntityContextOperation();
	void setMOPEjbUnsetEntityContextOperation(l operation);
	l getMOPEjbUnsetEntityContextOperation();
	void setMOPEjbLoadOperation(l operation);
	l getMOPEjbLoadOperation();
	void setMOPEjbStoreOperation(l operation);
	l getMOPEjbStoreOperation();
	void setMOPEjbActivateOperation(l operation);
	l getMOPEjbActivateOperation();
	void setMOPEjbPassivateOperation(l operation);
	l getMOPEjbPassivateOperation();
}
