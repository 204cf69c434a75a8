/*
 * Adds to the component contract for session beans: queries on the session type, and slots for the
 * setSessionContext, ejbActivate and ejbPassivate callback operations that are run on instances.
 */
package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbSessionComponent;

/**
 * Session component with its settable container callbacks.
 */
public interface Z extends MOPEjbComponent, EjbSessionComponent
{
	public boolean isStateless();

	public boolean isStateful();

	public void setMOPEjbSetSessionContextOperation(l operation);

	public l getMOPEjbSetSessionContextOperation();

	public void setMOPEjbActivateOperation(l operation);

	public l getMOPEjbActivateOperation();

	public void setMOPEjbPassivateOperation(l operation);

	public l getMOPEjbPassivateOperation();
}
