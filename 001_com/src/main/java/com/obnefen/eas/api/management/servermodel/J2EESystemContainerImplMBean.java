package com.obnefen.eas.api.management.servermodel;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

import javax.management.JMException;

/**
 * Management interface of a system container: the applications and modules
 * deployed in it.
 */
public interface J2EESystemContainerImplMBean extends J2EEManagedObject {

	public String[] getEventTypes() throws RemoteException;

	public String[] getDeployedObjects() throws RemoteException, JMException;
}
