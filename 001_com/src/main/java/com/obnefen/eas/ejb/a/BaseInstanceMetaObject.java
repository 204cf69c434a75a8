/*
 * Wraps one bean instance and runs each invocation on it through a fixed chain: the security
 * facet, a JDBC-connection tracking frame, the transaction facet, and finally the operation, run
 * under the invocation's run-as subject. The facets are set through setters after construction and
 * must be in place before handleInvocation is called. When a bean throws, handleException looks at
 * the transaction kind: a bean-managed session, the caller's transaction, or a container
 * transaction begun for this call. From that it decides whether to mark the transaction
 * rollback-only and which remote or local system exception replaces the user exception, using
 * mapSystemException and initCauses.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.ejb.metamodel.MetaOperation;
import com.obnefen.eas.jdbcpool.JdbcPoolKernlet;
import com.obnefen.eas.security.SecurityContext;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.ejb.EJBException;
import javax.ejb.EnterpriseBean;
import javax.ejb.NoSuchEntityException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.TransactionRolledbackLocalException;
import javax.jms.JMSException;
import javax.security.auth.Subject;
import javax.transaction.TransactionRequiredException;
import javax.transaction.TransactionRolledbackException;

import org.apache.log4j.Category;

public class BaseInstanceMetaObject implements com.obnefen.eas.ejb.api.f { 
    static {
			log = Category.getInstance(BaseInstanceMetaObject.class.getName());
		}
	/**
	 * Bean instance the operation runs on; handleInvocation casts it to EnterpriseBean.
	 */
	protected Object baselevelInstance;

protected MOPEjbComponent ejbComponent;

protected com.obnefen.eas.ejb.api.j transactionFacet;

protected com.obnefen.eas.ejb.api.k securityFacet;

public BaseInstanceMetaObject(MOPEjbComponent ejbComponent) {
this.ejbComponent = ejbComponent;
}

public void setBaselevelInstance(Object instance) {
baselevelInstance = instance;
}

public void unsetBaselevelInstance() {

}

public Object getBaselevelInstance() {
return baselevelInstance;
}

public void setTransactionFacet(com.obnefen.eas.ejb.api.j tf) {
transactionFacet = tf;
}

public com.obnefen.eas.ejb.api.j getTransactionFacet() {
return transactionFacet;
}

public void setSecurityFacet(com.obnefen.eas.ejb.api.k sf) {
securityFacet = sf;
}

public com.obnefen.eas.ejb.api.k getSecurityFacet() {
return securityFacet;
}

public void setLifeCycleFacet(com.obnefen.eas.ejb.api.g lcf) {
lifeCycleFacet = lcf;
}

public com.obnefen.eas.ejb.api.g getLifeCycleFacet() {
return lifeCycleFacet;
}

public MOPEjbComponent getEjbComponent() {
return ejbComponent;
}

/**
 * Security wraps the transaction step, which wraps the call, so the transaction after-step runs
 * before the security after-step. A failure recorded by a before-step skips every step inside it.
 */
public void handleInvocation(com.obnefen.eas.ejb.api.c invocation) {
invocation.setInstance((EnterpriseBean)baselevelInstance);
securityFacet.beforeInvocation(invocation);
if(!(invocation.failed())) {
// Opens a JDBC tracking frame on JdbcPoolKernlet; the matching popInvocation runs whether or not
// the transaction before-step failed, so pushes and pops stay paired.
JdbcPoolKernlet.pushInvocation();
transactionFacet.beforeInvocation(invocation);
if(!(invocation.failed())) {
invoke(invocation.getEjbOperation(), invocation);
}
Collection openJdbcConnections = JdbcPoolKernlet.popInvocation();
handleOpenJdbcConnections(openJdbcConnections);
transactionFacet.afterInvocation(invocation);
}
securityFacet.afterInvocation(invocation);
}

public void remove() {

}

public boolean isRemoved() {
return false;
}

public boolean isInstanceMetaObject() {
return true;
}

public boolean isHomeMetaObject() {
return false;
}

/**
 * Connections still open when the frame is popped are only logged as warnings, one per connection.
 * A null result or the shared Collections.EMPTY_LIST instance returns at once.
 */
protected void handleOpenJdbcConnections(Collection openJdbcConnections) {
if(openJdbcConnections == null || openJdbcConnections == Collections.EMPTY_LIST) {
return;
} else {
for(Iterator iter = openJdbcConnections.iterator(); iter.hasNext(); ) {
Connection con = (Connection)iter.next();
try {
log.warn("Open JDBC Connection; con=" + con);
} catch (Exception exc) {
log.error("Unable to close JDBC connection", exc);
}
}
}
}

/**
 * @return Returns true, if the exception was handled
 */
protected boolean handleException(com.obnefen.eas.ejb.api.c invocation) {
// Returns false, leaving the invocation unchanged, for API operations that are not callbacks and
// for declared application exceptions. Any other throwable counts as a system exception: the user
// exception is cleared, a container exception is set in its place, and true is returned. With no
// user exception, the invocation's system exception is used.
Throwable t = invocation.getUserException();
if(log.isDebugEnabled()) {
log.debug("handleException(): userException=" + t, t);
}
MOPEjbComponent ejb = invocation.getEjbComponent();
MetaOperation op = invocation.getEjbOperation();
if(op.isAPIOperation() && !op.isAPICallbackOperation()) {
return false;
}
// Bean-managed session transaction: a system exception marks any active transaction rollback-only;
// remote callers get a RemoteException, local callers an EJBException.
if(ejb.isSessionComponent() && ((EjbSessionComponent)ejb).getTransactionType() == EjbSessionComponent.TX_TYPE_BEAN)
{
if(t != null && (invocation.getEjbOperation()).isApplicationException(t)) {
if(log.isDebugEnabled()) {
log.debug("handleException(): bean tx & app-exception");
}
return false;
} else {
// Handle system-exceptions
if(t == null) t = invocation.getSystemException();
if(log.isDebugEnabled()) {
log.debug("handleException(): bean tx & non app-exception");
}
log.error("EJB <name=" + invocation.getEjbComponent().getName() + ", impl-class=" 
        + (invocation.getEjbComponent().getImplementationClass()).getName()
        + "> did throw a non application-exception; "
        + "the transaction will be marked for rollback "
        + "and the instance will be discarded", t);
invocation.setUserException(null);
try {
if(invocation.getTransaction() != null) {
invocation.getTransaction().setRollbackOnly();
}
String reason = 
	"Transaction rolled back by the ejb-container, due to a non-application exception";
if(invocation.isRemoteInvocation()) {
invocation.setSystemException(new RemoteException(reason, t));
} else {
// EJBException accepts only an Exception as its cause, so for an Error the throwable's toString is
// appended to the message instead of being chained.
if(t instanceof Exception) {
invocation.setSystemException(new EJBException(reason, (Exception)t));
} else {
invocation.setSystemException(new EJBException(reason + "; exception=" + t));
}
}
} catch (Exception exc) {
// If marking rollback fails, that failure replaces the prepared system exception.
log.error("Failed to mark transaction for rollback only!", exc);
invocation.setSystemException(exc);
}
return true;
}
} else if(!invocation.isNewTransaction()) {
// Caller's transaction, or none. Application exceptions pass through. Other exceptions are mapped,
// and if a transaction exists it is marked rollback-only and the TransactionRolledback types are
// used.
if(t != null && (invocation.getEjbOperation()).isApplicationException(t)) {
if(log.isDebugEnabled()) {
log.debug("handleException(): callers tx & app-exception");
}
return false;
} else {
// Handle system-exceptions
if(t == null) t = invocation.getSystemException();
if(log.isDebugEnabled()) {
log.debug("handleException(): callers tx & non app-exception", t);
}
if(invocation.getTransaction() == null) {
log.error("EJB <name=" + invocation.getEjbComponent().getName() + ", impl-class=" 
        + (invocation.getEjbComponent().getImplementationClass()).getName()
        + "> did throw a non application-exception; "
        + "the instance will be discarded", t);
invocation.setUserException(null);
invocation.setSystemException(
	mapSystemException(
		invocation,
		t, 
		"Instance discarded by the ejb-container, due to a non-application exception : " +
		"exception-type=" + t.getClass().getName() +
		", msg=" + t.getMessage())); 
} else {
log.error("EJB <name=" + invocation.getEjbComponent().getName() + ", impl-class=" 
        + (invocation.getEjbComponent().getImplementationClass()).getName()
        + "> did throw a non application-exception; "
        + "the transaction will be marked for rollback "
        + "and the instance will be discarded", t);
invocation.setUserException(null);
try {
invocation.getTransaction().setRollbackOnly();
String reason = "Transaction rolled back by the ejb-container, due to a non-application exception: " + 
	"exception-type=" + t.getClass().getName() +
		", msg=" + t.getMessage();
// The remote variant keeps the original throwable in its RMI detail field; t is also passed as the
// second argument of setSystemException.
if(invocation.isRemoteInvocation()) {
TransactionRolledbackException re = new TransactionRolledbackException(reason);
re.detail = t;
invocation.setSystemException(re, t);
} else {
invocation.setSystemException(
	new TransactionRolledbackLocalException(reason), t);
}
} catch (Exception exc) {
log.error("Failed to mark transaction for rollback only!", exc);
invocation.setSystemException(exc);
}
}
return true;
}
} else {
// Container-managed transaction started for this invocation
if(t != null && (invocation.getEjbOperation()).isApplicationException(t)) {
if(log.isDebugEnabled()) log.debug("handleException(): container tx & app-exception");
return false;
}
// Handle system-exceptions
if(t == null) t = invocation.getSystemException();
if(log.isDebugEnabled()) {
log.debug("handleException(): container tx & non app-exception");
}
// Container transaction started for this call: after marking it rollback-only, the exception type
// is chosen by mapSystemException rather than the TransactionRolledback types.
log.error("EJB <name=" + invocation.getEjbComponent().getName() + ", impl-class=" 
        + (invocation.getEjbComponent().getImplementationClass()).getName()
        + "> did throw a non application-exception; "
        + "the transaction will be marked for rollback "
        + "and the instance will be discarded", t);
invocation.setUserException(null);
try {
invocation.getTransaction().setRollbackOnly();
invocation.setSystemException(
	mapSystemException(
		invocation, 
		t,
		"Transaction rolled back by the ejb-container, due to a non-application exception : " +
		"Orig. Exception type=" + t.getClass().getName() +
		", message=" + t.getMessage()));
} catch (Exception exc) {
log.error("Failed to mark transaction for rollback only!", exc);
invocation.setSystemException(exc);
}
return true;
}
}

/**
 * Remote callers get RemoteException subtypes and local callers EJBException subtypes. Exceptions
 * already of the right family are returned as they are, and msg is used only when a wrapper is
 * built. For example, a NoSuchEntityException becomes a NoSuchObjectLocalException locally, or a
 * NoSuchObjectException with the original in its detail field when remote.
 */
protected Exception mapSystemException(com.obnefen.eas.ejb.api.c invocation, Throwable orig, String msg) {
// Initialize cause chain
initCauses(orig);
if(invocation.isRemoteInvocation()) {
Exception re = null;
if(orig instanceof java.rmi.RemoteException) {
re = (Exception)orig;
} else if(orig instanceof NoSuchEntityException) {
re = new NoSuchObjectException(msg);
((RemoteException)re).detail = orig;
} else if(orig instanceof TransactionRequiredException) {
re = new TransactionRequiredException(msg);
((RemoteException)re).detail = orig;
} else {
re = new java.rmi.RemoteException(msg, orig);
}
return re;
} else {
Exception e = null;
if(orig instanceof NoSuchEntityException) {
e = new NoSuchObjectLocalException(msg, (Exception)orig);
} else if(orig instanceof EJBException) {
e = (EJBException)orig;
} else if(orig instanceof Exception) {
e = new EJBException(msg, (Exception)orig);
} else {
e = new EJBException(msg);
// initCause throws IllegalStateException when a cause is already set; that case is ignored.
if(e.getCause() == null) {
try {
e.initCause(orig);
} catch (IllegalStateException exc) {
}
}
}
return e;
}
}

/**
 * Turns the type-specific links into standard getCause chains, innermost first. Example:
 * SQLException A, whose getNextException is B, with no cause on either. B is processed first, then
 * A.initCause(B), so A.getCause() returns B. EJBException's caused-by exception and JMSException's
 * linked exception are handled the same way.
 */
private void initCauses(Throwable t) {
if(t == null) return;
Throwable c = t.getCause();
// A throwable that already has a cause is not relinked; only its cause is walked.
if(c != null) {
initCauses(c);
return;
}
if(t instanceof EJBException) {
final EJBException exc = (EJBException)t;
Exception cause = exc.getCausedByException();
if(cause != null) {
initCauses(cause);
exc.initCause(cause);
}
}
if(t instanceof SQLException) {
final SQLException exc = (SQLException)t;
SQLException cause = exc.getNextException();
if(cause != null) {
initCauses(cause);
exc.initCause(cause);
}
}
if(t instanceof JMSException) {
final JMSException exc = (JMSException)t;
Exception cause = exc.getLinkedException();
if(cause != null) {
initCauses(cause);
exc.initCause(cause);
}
}
}

/**
 * Invokes the operation, under the run-as subject if one is set and
 * privileged when a security manager is installed.
 */
protected void invoke(MetaOperation ejbOperation, final com.obnefen.eas.ejb.api.c invocation)
{
// With no run-as subject and no security manager, the operation is called directly. With a
// security manager, the invocation object itself is passed to AccessController.doPrivileged. With
// a run-as subject, SecurityContext.doAs runs the invocation as that subject, inside an anonymous
// PrivilegedAction when a security manager is installed.
final Subject shadowSubject = invocation.getRunAsSubject();
final SecurityManager sm = System.getSecurityManager();
if(log.isDebugEnabled()) {
log.debug("Executing " + ejbOperation + " with identity " + shadowSubject);
}
if(shadowSubject == null) {
if(sm == null)
	ejbOperation.invoke(invocation);
else
	AccessController.doPrivileged(invocation);
} else {
if(sm == null) {
SecurityContext.doAs(shadowSubject, invocation);
} else {
AccessController.doPrivileged(
	new PrivilegedAction() {
public Object run() {
SecurityContext.doAs(shadowSubject, invocation);
return null;
}
}
);
}
}
}


/**
 * Stored and returned by its accessors; the invocation path here does not read it.
 */
protected com.obnefen.eas.ejb.api.g lifeCycleFacet;

private static final org.apache.log4j.Category log;
}
