package com.obnefen.eas.api.management.servermodel;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

import javax.management.JMException;

/**
 * Management interface of a deployed web module.
 */
public interface WebModuleImplMBean extends J2EEManagedObject {

	public String[] getServlets() throws RemoteException, JMException;
}
