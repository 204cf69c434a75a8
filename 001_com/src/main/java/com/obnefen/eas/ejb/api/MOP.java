package com.obnefen.eas.ejb.api;

import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;
import com.obnefen.eas.ejb.metamodel.MOPEjbEntityComponent;
import com.obnefen.eas.ejb.metamodel.MetaOperation;

import javax.ejb.EntityContext;
import javax.ejb.MessageDrivenContext;
import javax.ejb.SessionContext;
import javax.transaction.Transaction;

/**
 * The meta-object protocol of the EJB container: what components, meta-objects and operations
 * ask of the container that runs them.
 */
public interface MOP
{
	public String getContainerName();

	public com.obnefen.eas.api.service.a getComponentTransactionManager();

	public com.obnefen.eas.api.service.f getEjbTimerService();

	/**
	 * Timer for session idle time-outs, keyed by the session's id.
	 */
	public h getTimer();

	public dFactory getMetaObjectFactory();

	public com.obnefen.eas.api.service.J2EEManagementService getJ2EEManagementService();

	public com.obnefen.eas.api.service.SecurityService getSecurityService();

	/**
	 * A user transaction on the component transaction manager, for bean-managed transactions.
	 */
	public javax.transaction.UserTransaction getUserTransaction();

	public EntityContext getSharedEntityContext();

	public SessionContext getSharedSessionContext();

	public MessageDrivenContext getSharedMessageDrivenContext();

	public b createSessionInstanceID(MOPEjbComponent component);

	public b createEntityInstanceID(MOPEjbEntityComponent component, Object primaryKey);

	/**
	 * Network stub for the object named by id, implementing the given remote interface.
	 */
	public Object createStub(b id, Class remoteInterface) throws Exception;

	/**
	 * Local stub for the object named by id. It is bound to the given transaction, which may be
	 * null.
	 */
	public Object createLocalStub(b id, Class localInterface, Transaction transaction) throws Exception;

	public void registerSessionInstanceMetaObject(b id, f metaObject);

	public void unregisterSessionInstanceMetaObject(b id);

	public f lookupSessionInstanceMetaObject(b id);

	/**
	 * Meta-object of an entity in the given transaction, or null if it has none there.
	 */
	public f lookupEntityInstanceMetaObject(b id, Transaction transaction);

	/**
	 * Runs a container callback (set-context, create, load, ...) on a bean instance outside a
	 * client invocation, and returns the finished invocation block for its result and
	 * exceptions.
	 */
	public c invokeCallback(MOPEjbComponent component, b id, Object instance, MetaOperation operation, Object[] arguments);

	/**
	 * Delivers the expiry of an EJB timer to the timed object that id names.
	 */
	public void ejbTimeout(b id, javax.ejb.Timer timer);
}
