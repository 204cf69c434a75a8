package com.obnefen.eas.ejb.api;

import com.obnefen.eas.api.cmp.BatchUpdateManager;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.ejb.metamodel.MetaOperation;

import java.security.Principal;
import java.security.PrivilegedAction;

import javax.ejb.EnterpriseBean;
import javax.security.auth.Subject;
import javax.transaction.Transaction;

/**
 * The invocation block of one call on an EJB: target, operation, arguments, result, exceptions and
 * the transaction and security state it runs in. Running it (as a privileged action) invokes the
 * operation on the instance.
 */
public interface c extends PrivilegedAction
{
	/**
	 * The invocation block running on the current thread.
	 */
	public static final ThreadLocal currentEjbInvocationBlock = new ThreadLocal();

	public MOP getMOP();

	public MOPEjbComponent getEjbComponent();

	public b getEjbID();

	/**
	 * Sets the id of the object the invocation works on; create operations set it once the new
	 * object's key is known.
	 */
	public void setEjbID(b id);

	public MetaOperation getEjbOperation();

	public d getMetaObject();

	public Object getInstanceKey();

	public EnterpriseBean getInstance();

	public void setInstance(EnterpriseBean instance);

	public Object[] getArguments();

	public Object getResult();

	public void setResult(Object result);

	/**
	 * True once a user or system exception is set.
	 */
	public boolean failed();

	public Throwable getUserException();

	public void setUserException(Throwable t);

	public Throwable getSystemException();

	public void setSystemException(Throwable t);

	/**
	 * Sets the system exception; cause is the original failure it reports.
	 */
	public void setSystemException(Throwable t, Throwable cause);

	public boolean isLocalInvocation();

	public boolean isRemoteInvocation();

	public boolean isInPostCreateMethod();

	public void setInPostCreateMethod(boolean inPostCreate);

	public Transaction getTransaction();

	public void setTransaction(Transaction transaction);

	/**
	 * The transaction the caller had when the call came in.
	 */
	public Transaction getCallersTransaction();

	public Transaction getOldTransaction();

	public void setOldTransaction(Transaction transaction);

	public boolean isNewTransaction();

	public void setIsNewTransaction(boolean isNew);

	public Subject getRunAsSubject();

	public void setRunAsSubject(Subject subject);

	public void setAuthenticatedSubject(Subject subject);

	public Principal getCallerPrincipal();

	public boolean isCallerInRole(String roleName);

	/**
	 * True if the subject is in the security role.
	 */
	public boolean isSubjectInRole(Subject subject, com.obnefen.eas.ejb.metamodel.b role);

	public a getCMPCache();

	public BatchUpdateManager getBatchUpdateManager();
}
