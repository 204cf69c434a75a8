package com.obnefen.eas.management3.kernlet;

import com.obnefen.eas.api.management.model.J2EEResource;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Management view of the statistics kernlet: the samples kept per thread
 * pool, JDBC pool and for the JVM, and the configuration of the sampling.
 */
public interface StatisticsKernletMOMBean extends J2EEResource
{
	public List getThreadpoolStatistics(String threadpool) throws RemoteException;

	public List getJVMStatistics() throws RemoteException;

	public List getJDBCPoolStatistics(String jdbcpool) throws RemoteException;

	public void enableAll(int interval, int history) throws RemoteException;

	public void enable(String[] names, int[] intervals, int[] histories) throws RemoteException;

	public List getConfigurations() throws RemoteException;
}
