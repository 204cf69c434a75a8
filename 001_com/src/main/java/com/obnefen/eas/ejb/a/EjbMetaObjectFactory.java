/*
 * Builds the meta objects for a deployed EJB component. createInstanceMetaObject and
 * createHomeMetaObject each dispatch on the component kind (stateful or stateless session, bean-
 * or container-managed entity, message-driven) to a protected creator that casts the component to
 * the metamodel type it needs. The constructor creates each facet once, so every meta object from
 * one factory shares the same security and transaction facet objects, and instance meta objects
 * share the life-cycle facets. Home meta objects get only security and transaction facets. A
 * component of no known kind raises IllegalArgumentException.
 */
package com.obnefen.eas.ejb.a;

import com.obnefen.eas.api.metamodel.EjbComponent;
import com.obnefen.eas.api.metamodel.EjbEntityComponent;
import com.obnefen.eas.api.metamodel.EjbMessageDrivenComponent;
import com.obnefen.eas.api.metamodel.EjbSessionComponent;
import com.obnefen.eas.ejb.api.dFactory;
import com.obnefen.eas.ejb.metamodel.StatelessSessionComponent;
import com.obnefen.eas.ejb.metamodel.StatefulSessionComponent;

public class EjbMetaObjectFactory implements dFactory { 
	/**
	 * Created once and handed to every meta object built here, so any state it keeps in fields is
	 * seen by invocations of all components.
	 */
	protected com.obnefen.eas.ejb.api.j defaultTransactionFacet;

protected com.obnefen.eas.ejb.api.k defaultSecurityFacet;

protected NoOpTxStrategy defaultNullLifeCycleFacet;

protected SessionSynchronizationTxStrategy defaultSessionSynchronizationLifeCycleFacet;

protected n defaultEntityLifeCycleFacet;

/**
 * Session kind is tested first, then entity, then message-driven. Any session type other than
 * stateful is built as stateless.
 */
public com.obnefen.eas.ejb.api.f createInstanceMetaObject(EjbComponent ejb) throws Exception {
if(ejb.isSessionComponent()) {
EjbSessionComponent sess = (EjbSessionComponent)ejb;
if(sess.getSessionType() == EjbSessionComponent.SESSION_TYPE_STATEFUL) {
return createStatefulSessionBeanInstanceMetaObject(sess);
} else {
return createStatelessSessionBeanInstanceMetaObject(sess);
}
} else if(ejb.isEntityComponent()) {
EjbEntityComponent entity = (EjbEntityComponent)ejb;
// Any persistence type other than bean-managed takes the container-managed path, which casts to
// CMPEntityComponent.
if(entity.getPersistenceType() == EjbEntityComponent.PERSISTENCE_TYPE_BEAN) {
return createBeanManagedPersistenceEntityBeanInstanceMetaObject(entity);
} else {
return createContainerManagedPersistenceEntityBeanInstanceMetaObject(entity);
}
} else if(ejb.isMessageDrivenComponent()) {
return createMDBInstanceMetaObject((com.obnefen.eas.ejb.metamodel.j)ejb);
} else {
throw new IllegalArgumentException("Cant create instance-meta-object for " + ejb);
}
}

protected com.obnefen.eas.ejb.api.f createStatefulSessionBeanInstanceMetaObject(EjbSessionComponent sess) {
StatefulSessionMetaObject m = new StatefulSessionMetaObject((StatefulSessionComponent)sess);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
if(sess.getSessionType() == EjbSessionComponent.SESSION_TYPE_STATEFUL) {
// Checks whether the bean's implementation class implements javax.ejb.SessionSynchronization,
// which decides the life-cycle facet.
if(javax.ejb.SessionSynchronization.class.isAssignableFrom(sess.getImplementationClass())) {
// Stateful that implements SessionSynchronization
m.setLifeCycleFacet(defaultSessionSynchronizationLifeCycleFacet);
} else {
// Stateful that does not implement SessionSynchronization
m.setLifeCycleFacet(defaultNullLifeCycleFacet);
}
} else {
m.setLifeCycleFacet(defaultNullLifeCycleFacet);
}
return m;
}

protected com.obnefen.eas.ejb.api.f createStatelessSessionBeanInstanceMetaObject(EjbSessionComponent ejb) {
StatelessSessionMetaObject m = new StatelessSessionMetaObject((StatelessSessionComponent)ejb);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
m.setLifeCycleFacet(defaultNullLifeCycleFacet);
return m;
}

protected com.obnefen.eas.ejb.api.f createMDBInstanceMetaObject(com.obnefen.eas.ejb.metamodel.j ejb) throws Exception {
// Message-driven beans use the plain BaseInstanceMetaObject, so they run its security, JDBC
// tracking and transaction chain with no subclass behaviour.
BaseInstanceMetaObject m = new BaseInstanceMetaObject(ejb);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
m.setLifeCycleFacet(defaultNullLifeCycleFacet);
return m;
}

protected com.obnefen.eas.ejb.api.f createBeanManagedPersistenceEntityBeanInstanceMetaObject(EjbEntityComponent ent) {
// Bean- and container-managed entities share the class l and the same entity life-cycle facet;
// only the cast of the component differs.
l m = new l((com.obnefen.eas.ejb.metamodel.i)ent);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
m.setLifeCycleFacet(defaultEntityLifeCycleFacet);
return m;
}

protected com.obnefen.eas.ejb.api.f createContainerManagedPersistenceEntityBeanInstanceMetaObject(EjbEntityComponent ent) {
l m = new l((com.obnefen.eas.ejb.metamodel.CMPEntityComponent)ent);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
m.setLifeCycleFacet(defaultEntityLifeCycleFacet);
return m;
}

/////////////////
// Home Metaobjects
/////////////////
public com.obnefen.eas.ejb.api.e createHomeMetaObject(EjbComponent ejb) throws Exception {
// Same dispatch as createInstanceMetaObject; the resulting home meta objects get no life-cycle
// facet.
if(ejb.isSessionComponent()) {
EjbSessionComponent sess = (EjbSessionComponent)ejb;
if(sess.getSessionType() == EjbSessionComponent.SESSION_TYPE_STATEFUL) {
return createStatefulSessionBeanHomeMetaObject(sess);
} else {
return createStatelessSessionBeanHomeMetaObject(sess);
}
} else if(ejb.isEntityComponent()) {
EjbEntityComponent entity = (EjbEntityComponent)ejb;
if(entity.getPersistenceType() == EjbEntityComponent.PERSISTENCE_TYPE_BEAN) {
return createBeanManagedPersistenceEntityBeanHomeMetaObject(entity);
} else {
return createContainerManagedPersistenceEntityBeanHomeMetaObject(entity);
}
} else if(ejb.isMessageDrivenComponent()) {
return createMessageDrivenBeanHomeMetaObject((EjbMessageDrivenComponent)ejb); 
} else {
throw new IllegalArgumentException("Cant create home-meta-object for " + ejb);
}
}

protected com.obnefen.eas.ejb.api.e createMessageDrivenBeanHomeMetaObject(EjbMessageDrivenComponent ejb) throws Exception
{
o m = new o((com.obnefen.eas.ejb.metamodel.j)ejb);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
return m;
}

protected com.obnefen.eas.ejb.api.e createStatefulSessionBeanHomeMetaObject(EjbSessionComponent ejb) throws Exception
{
y m = new y((StatefulSessionComponent)ejb);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
return m;
}

protected com.obnefen.eas.ejb.api.e createStatelessSessionBeanHomeMetaObject(EjbSessionComponent ejb) throws Exception
{
z m = new z((StatelessSessionComponent)ejb);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
return m;
}

protected com.obnefen.eas.ejb.api.e createBeanManagedPersistenceEntityBeanHomeMetaObject(EjbEntityComponent ejb) throws Exception
{
k m = new k((com.obnefen.eas.ejb.metamodel.i)ejb);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
return m;
}

protected com.obnefen.eas.ejb.api.e createContainerManagedPersistenceEntityBeanHomeMetaObject(EjbEntityComponent ejb) throws Exception
{
k m = new k((com.obnefen.eas.ejb.metamodel.CMPEntityComponent)ejb);
m.setSecurityFacet(defaultSecurityFacet);
m.setTransactionFacet(defaultTransactionFacet);
return m;
}

//////////////
// Constructor
//////////////
public EjbMetaObjectFactory() {
// Every default facet is built once here, before any create method can run, so the create methods
// wire objects that already exist.
defaultSecurityFacet = new DefaultSecurityFacet();
defaultTransactionFacet = new TransactionInterceptor();
defaultNullLifeCycleFacet = new NoOpTxStrategy();
defaultSessionSynchronizationLifeCycleFacet = new SessionSynchronizationTxStrategy();
defaultEntityLifeCycleFacet = new n();
}
}
