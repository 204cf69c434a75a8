/*
 * Interface for message-driven components, adding the create operation and the set-context
 * callback accessors that ib uses when building beans.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;

public interface j extends MOPEjbComponent, EjbMessageDrivenComponent
{
	public void setCreateOperation(gb operation);

	public void setMOPEjbSetMessageDrivenContextOperation(l operation);
	public l getMOPEjbSetMessageDrivenContextOperation();
}
