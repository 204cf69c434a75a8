package com.obnefen.eas.webstart.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote view of the web start lookups; every method may also throw RemoteException when called
 * through RMI.
 */
public interface WebStart extends Remote {

	/**
	 * Version string of the running server, returned as is.
	 */
	public String getServerVersion() throws RemoteException;

	/**
	 * Each row holds a relative path with "/" separators, its last-modified time in milliseconds,
	 * and its length in bytes.
	 */
	public String[][] getClientContainerFiles() throws RemoteException;

	/**
	 * Returns the code-base for the kernel client, e.g.
	 *	  http://hostname:port/clientcontainer/
	 */
	public String getClientContainerUrl(String port) throws RemoteException;

	/**
	 * Returns the URL for the repository server, e.g.
	 * 	  http://hostname:port/repository
	 */
	public String getRepositoryUrl(String port) throws RemoteException;

	/**
	 * Name of the host serving the client container and repository.
	 */
	public String getHostname() throws RemoteException;

	/**
	 * Returns the names of a system and all of its supported applications.
	 *
	 * @return A 2d String array with all avilbale systems and applications, -or
	 * {null} if none are available. Systems are listed first and then all of
	 * its suppored appliacations.  The first application is the default one.
	 */
	public String[][] getClientInfo() throws RemoteException;

	/**
	 * Returns the names of all specified systems and all of their supported
	 * applications.
	 *
	 * @param systemNames specifies the systems to include in the result. If
	 * {null} then all systems available will be included in the result.
	 *
	 * @return A 2d String array with all avilbale systems and all supported
	 * applications, -or {null} if the {systemNames} do not exist. Systems are
	 * listed first and then all of their suppored appliacatons.  The first
	 * application is the default one.
	 */
	public String[][] getClientInfo2(String[] systemNames) throws RemoteException;

    /**
     * Same as getClientInfo2 except arguments are collected by name
     *
     * @param systemName the name of the system
     * @param appNames the name of the applications
     */
    public String[][] getClientInfo3(String systemName, String[] appNames) throws RemoteException;

}
