package com.obnefen.eas.management.kernlet;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;
import java.util.List;

import javax.management.j2ee.statistics.Stats;

/**
 * Management view of the JVM the server runs in. The lower-case getters are
 * the JSR-77 attribute spellings of the same values.
 */
public interface DefaultJVMMOMBean extends J2EEManagedObject
{
	public String getJavaVendor() throws RemoteException;

	public String getjavaVendor() throws RemoteException;

	public String getJavaVersion() throws RemoteException;

	public String getjavaVersion() throws RemoteException;

	public String getNode() throws RemoteException;

	public String getnode() throws RemoteException;

	public Stats getStats() throws RemoteException;

	public Stats getstats() throws RemoteException;

	public List getVMThreadDump() throws RemoteException;

	public List getSystemProperties() throws RemoteException;
}
