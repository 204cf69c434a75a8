package com.obnefen.eas.api.b;

import com.obnefen.eas.api.serverbus.ServerBusService;

import java.rmi.RemoteException;

/**
 * A replica space: bindings copied to the other members of the cluster,
 * organised in named subspaces.
 */
public interface q extends ServerBusService {

	public void collectGarbage();

	public boolean copyTo(q space);

	public void createSubspace(String name) throws r, IllegalArgumentException, RemoteException;

	public Object get(Object key) throws r;

	public q getSubspace(String name) throws r, IllegalArgumentException;

	public void put(Object key, Object value, long ttl) throws r;

	public Object remove(Object key) throws r;
}
