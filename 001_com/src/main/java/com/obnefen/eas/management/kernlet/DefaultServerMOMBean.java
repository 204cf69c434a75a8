/*
 * Declares the remote operations of the server's management MBean: paired attribute getters, and
 * operations on containers, the class path, kernlets and the server as a whole. It has no code of
 * its own. Every method declares RemoteException, and every getter that returns a String array
 * also declares JMException.
 */
package com.obnefen.eas.management.kernlet;

import com.obnefen.eas.api.management.model.J2EEManagedObject;
import com.obnefen.eas.util.prefs.a;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.management.JMException;

/**
 * Management view of the J2EE server: its deployed objects, resources, JVMs
 * and system containers, and the operations on the server as a whole. The
 * lower-case getters are the JSR-77 attribute spellings of the same values.
 */
public interface DefaultServerMOMBean extends J2EEManagedObject
{
	public void performPlannedFailOver(String[] servers) throws RemoteException;

	public String[] getDeployedObjects() throws JMException, RemoteException;

	public String[] getdeployedObjects() throws JMException, RemoteException;

	public String[] getJavaVMs() throws JMException, RemoteException;

	public String[] getjavaVMs() throws JMException, RemoteException;

	/**
	 * Unlike the attribute getters around it, this one has no lower-case twin.
	 */
	public String[] getJavaVMNames() throws JMException, RemoteException;

	public String[] getResources() throws JMException, RemoteException;

	public String[] getresources() throws JMException, RemoteException;

	public String getServerVendor() throws RemoteException;

	public String getserverVendor() throws RemoteException;

	public String getServerVersion() throws RemoteException;

	public String getserverVersion() throws RemoteException;

	public String[] getSystemContainers() throws JMException, RemoteException;

	public String[] getsystemContainers() throws JMException, RemoteException;

	public String[] getSystemContainerNames() throws JMException, RemoteException;

	/**
	 * Declares plain Exception, so a caller must be ready for any checked exception, not just
	 * JMException.
	 */
	public void createSystemContainer(String systemName, String containerType, String containerClassName,
			boolean platformApp, int minThreadCount, int maxThreadCount, String vmArgs, boolean startManaged)
			throws Exception, RemoteException;

	public void removeSystemContainer(String systemName) throws Exception, RemoteException;

	public void shutdown() throws Exception, RemoteException;

	/**
	 * Returns a boxed Boolean, unlike the primitive boolean getters below.
	 */
	public Boolean ping() throws Exception, RemoteException;

	public void addLibraryToClassPath(String relativePath, boolean searchFirst)
			throws RemoteException, JMException, IllegalArgumentException;

	/**
	 * Failures are declared as the type a, alongside IllegalArgumentException and RemoteException;
	 * uninstallKernlet and listKernlets declare the same type.
	 */
	public void installKernlet(String kernletName, String className, Properties properties, boolean overwrite)
			throws IllegalArgumentException, a, RemoteException;

	public void uninstallKernlet(String kernletName) throws IllegalArgumentException, a, RemoteException;

	/**
	 * Returns a String array but declares a rather than JMException, unlike the getters of name
	 * arrays above.
	 */
	public String[] listKernlets() throws a, RemoteException;

	public String getServerHost() throws RemoteException;

	public String getserverHost() throws RemoteException;

	public String getDomainDir() throws RemoteException;

	public String getdomainDir() throws RemoteException;

	public boolean getDebugMode() throws RemoteException;

	public boolean getdebugMode() throws RemoteException;

	public boolean getDevelopmentMode() throws RemoteException;

	public boolean getdevelopmentMode() throws RemoteException;
}
