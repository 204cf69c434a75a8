package com.obnefen.eas.ejb.api;

import com.obnefen.eas.api.comm.ObjectID;
import com.obnefen.eas.ejb.metamodel.MOPEjbComponent;

/**
 * Identity of an EJB object or home: the component and, for entities, the primary key.
 */
public interface b extends ObjectID
{
	public MOPEjbComponent getEjbComponent();

	public String getComponentName();

	/**
	 * The primary key, or null for session and home ids.
	 */
	public Object getPrimaryKey();

	public boolean isHomeID();

	public int getClusterHash();

	public void setClusterHash(int clusterHash);

	public byte[] toByteArray();
}
