package com.obnefen.eas.jdbcpool.management;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

/**
 * Management view of one pooled data source.
 */
public interface JDBCPooledDataSourceMOMBean extends J2EEManagedObject
{
	/**
	 * The pool's statistics, a JdbcPoolStats.
	 */
	public Object getStats() throws RemoteException;
}
