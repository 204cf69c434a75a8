package com.obnefen.eas.ejb.metamodel;

import com.obnefen.eas.api.metamodel.EjbOperation;
import com.obnefen.eas.ejb.api.c;
import com.obnefen.eas.ejb.api.l;

/**
 * Run-time side of an EJB operation: it carries the transaction strategy chosen for the operation
 * and performs the operation on the bean instance of an invocation block.
 */
public interface MetaOperation extends EjbOperation
{
	/**
	 * Argument array for operations that take no arguments.
	 */
	public static final Object[] NULL_ARG = new Object[0];

	/**
	 * Performs the operation. The result and any exception are stored in the invocation block,
	 * never thrown.
	 */
	public void invoke(c invocation);

	public void setTxStrategy(l txStrategy);

	public l getTxStrategy();

	/**
	 * True for container callbacks (ejbLoad, setSessionContext, ...), which clients never call.
	 */
	public boolean isAPICallbackOperation();

	/**
	 * True if the operation may use the EJB context object.
	 */
	public boolean isEJBContextOperation();

	public boolean isInstanceOperation();

	public boolean isHomeOperation();

	/**
	 * True for the operations EJBObject, EJBLocalObject and their homes define themselves.
	 */
	public boolean isAPIOperation();

	public boolean isCreateOperation();

	public boolean isFindOperation();

	public boolean isRemoveOperation();

	/**
	 * True if t is an application exception of this operation rather than a system exception.
	 */
	public boolean isApplicationException(Throwable t);

	public void updateStatistics(long invocationTime, Throwable userException, Throwable systemException);
}
