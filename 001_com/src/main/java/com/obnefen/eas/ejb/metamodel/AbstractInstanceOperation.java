/*
 * Marks an operation as an instance operation and not a home operation, overriding the base
 * defaults.
 */
package com.obnefen.eas.ejb.metamodel;

public abstract class AbstractInstanceOperation extends AbstractEjbOperation 
											    implements InstanceOperation {
	
	public boolean isInstanceOperation() {
		return true;
	}

	public boolean isHomeOperation() {
		return false;
	}

}
