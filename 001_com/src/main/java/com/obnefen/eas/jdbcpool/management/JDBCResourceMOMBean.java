package com.obnefen.eas.jdbcpool.management;

import com.obnefen.eas.api.management.model.J2EEManagedObject;

import java.rmi.RemoteException;

/**
 * Management view of the server's JDBC resources: the pooled data sources it holds.
 */
public interface JDBCResourceMOMBean extends J2EEManagedObject
{
	public String[] getJdbcPooledDataSourceNames() throws RemoteException;
}
