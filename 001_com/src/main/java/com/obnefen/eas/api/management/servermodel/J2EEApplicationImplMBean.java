/*
 * Management interface through which an application's MBean offers, besides the JSR-77 attributes,
 * the object names of its modules.
 */
package com.obnefen.eas.api.management.servermodel;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

import javax.management.JMException;

/**
 * Management interface of a deployed enterprise application.
 */
public interface J2EEApplicationImplMBean extends J2EEManagedObject {

	public String[] getModules() throws RemoteException, JMException;
}
