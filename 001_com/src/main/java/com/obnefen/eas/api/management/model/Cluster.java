/*
 * Declares the management view of a cluster: reading its name, reading and writing its
 * description, replication level and system container name, destroying it, and creating, listing
 * and removing its members.
 */
package com.obnefen.eas.api.management.model;

import com.obnefen.eas.util.prefs.a;

import java.rmi.RemoteException;

import javax.management.JMException;

/**
 * Represents a cluster as seen by management.
 *
 */
public interface Cluster extends J2EEManagedObject {

	/**
	 * Unlike the other members, getName declares no RemoteException.
	 */
	String getName();

	void setDescription(String description) throws RemoteException;
	String getDescription() throws RemoteException;

	void setReplicationLevel(int level) throws RemoteException;
	int getReplicationLevel() throws RemoteException;

	void setSystemContainerName(String name) throws RemoteException;
	String getSystemContainerName() throws RemoteException;

	void destroy() throws RemoteException, JMException, a;

	String createClusterMember(String name, String nodeName, String [] jvmArgs, String [] iiopArgs) throws JMException, RemoteException, a;
	String [] getClusterMembers() throws JMException, RemoteException;
	String [] getClusterMemberNames() throws JMException, RemoteException;
	void removeClusterMember(String memberName) throws JMException, RemoteException;

}
