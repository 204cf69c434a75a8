package com.obnefen.eas.management.kernlet;

import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.g.FailoverEvent;
import com.obnefen.eas.api.management.servermodel.AbstractJ2EEManagedObject;
import com.obnefen.eas.server.EASKernel;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.a;
import com.obnefen.kernlet.Kernlet;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Category;

public class DefaultServerMO extends AbstractJ2EEManagedObject implements
		DefaultServerMOMBean {

	/** The logger. */
	private static final Category log = Category
			.getInstance(DefaultServerMO.class);

	// Fields =====================================================================================

	/** The root kernlet. */
	protected transient Kernlet rootKernlet;

	protected transient SystemManager systemManagerService;

	// Constructors ===============================================================================

	/**
	 * Constructor.
	 */
	DefaultServerMO(Kernlet rootKernlet, SystemManager svcMgr,
			MBeanServer mbeanServer, ObjectName name)
			throws NotCompliantMBeanException, InstanceAlreadyExistsException,
			MBeanRegistrationException, RemoteException {
		super(mbeanServer, name);

		this.rootKernlet = rootKernlet;
		systemManagerService = svcMgr;
	}

	// Implementation of the DefaultServerMOMBean interface =======================================

	public void performPlannedFailOver(String[] servers) {
		FailoverEvent pfoEvent = new FailoverEvent(this, servers);
		rootKernlet.handleKernletEvent(pfoEvent);
	}

	/**
	 * Gets the deployed objects of this server.
	 * 
	 * @return the deployed objects of this server.
	 * @throws JMException
	 *             If the {@link ObjectName} pattern is malformed.
	 */
	public String[] getDeployedObjects() throws JMException, RemoteException {
		// Create the object name pattern.
		String serverName = objectName.getKeyProperty("name");

		// Collect the names.
		ArrayList names = new ArrayList();
		collectObjectNamesInto(names, "j2eeType=J2EEApplication,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=EJBModule,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=WebModule,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=ResourceAdapterModule,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=AppClientModule,J2EEServer="
				+ serverName + ",*");

		// Return the names.
		String[] result = new String[names.size()];
		names.toArray(result);
		return result;
	}

	public String[] getdeployedObjects() throws JMException, RemoteException {
		return getDeployedObjects();
	}

	/**
	 * Gets the JVM used by this server.
	 * 
	 * @return the JVM used by this server.
	 * @throws JMException
	 *             If the {@link ObjectName} pattern is malformed.
	 */
	public String[] getJavaVMs() throws JMException, RemoteException {
		return collectObjectNames("j2eeType=JVM,J2EEServer="
				+ objectName.getKeyProperty("name") + ",*");
	}

	public String[] getJavaVMNames() throws JMException, RemoteException {
		return collectNames("j2eeType=JVM,J2EEServer="
				+ objectName.getKeyProperty("name") + ",*");
	}

	/**
	 * Gets the JVM used by this server.
	 * 
	 * @return the JVM used by this server.
	 * @throws JMException
	 *             If the {@link ObjectName} pattern is malformed.
	 */
	public String[] getjavaVMs() throws JMException, RemoteException {
		return getJavaVMs();
	}

	/**
	 * Gets the resources used by this server.
	 * 
	 * @return the resources used by this server.
	 * @throws JMException
	 *             If the {@link ObjectName} pattern is malformed.
	 */
	public String[] getResources() throws JMException, RemoteException {
		// Create the object name pattern.
		String serverName = objectName.getKeyProperty("name");

		// Collect the names.
		ArrayList names = new ArrayList();
		collectObjectNamesInto(names, "j2eeType=EmbeddedDB,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=JCAResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=MailResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=JDBCResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=HTTPResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=SecurityResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=JMSResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=JNDIResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=JTAResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=RMI_IIOPResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=URLResource,J2EEServer="
				+ serverName + ",*");
		collectObjectNamesInto(names, "j2eeType=ThreadPool,J2EEServer="
				+ serverName + ",*");

		// Return the names.
		String[] result = new String[names.size()];
		names.toArray(result);
		return result;
	}

	/**
	 * Gets the resources used by this server.
	 * 
	 * @return the resources used by this server.
	 * @throws JMException
	 *             If the {@link ObjectName} pattern is malformed.
	 */
	public String[] getresources() throws JMException, RemoteException {
		return getResources();
	}

	/**
	 * Gets the vendor's name of this server.
	 * 
	 * @return the vendor's name of this server.
	 */
	public String getServerVendor() throws RemoteException {
		return "Example Vendor Inc.";
	}

	/**
	 * Gets the vendor's name of this server.
	 * 
	 * @return the vendor's name of this server.
	 */
	public String getserverVendor() throws RemoteException {
		return getServerVendor();
	}

	/**
	 * Gets the version of this server.
	 * 
	 * @return the version of this server.
	 */
	public String getServerVersion() throws RemoteException {
		return Util.getVersion();
	}

	/**
	 * Gets the version of this server.
	 * 
	 * @return the version of this server.
	 */
	public String getserverVersion() throws RemoteException {
		return getServerVersion();
	}

	/**
	 * Gets all the system containers of this server.
	 * 
	 * @return the system containers of this server.
	 * @throws JMException
	 *             If the {@link ObjectName} pattern is malformed.
	 */
	public String[] getSystemContainers() throws JMException, RemoteException {
		return collectObjectNames("j2eeType=J2EESystemContainer,J2EEServer="
				+ objectName.getKeyProperty("name") + ",*");
	}

	public String[] getSystemContainerNames() throws JMException,
			RemoteException {
		return collectNames("j2eeType=J2EESystemContainer,J2EEServer="
				+ objectName.getKeyProperty("name") + ",*");
	}

	public String[] getsystemContainers() throws JMException, RemoteException {
		return getSystemContainers();
	}

	public void createSystemContainer(String systemName,
			String containerType, String containerClassName, boolean platformApp,
			int minThreadCount, int maxThreadCount, String vmArgs,
			boolean startManaged) throws Exception, RemoteException {
		if (log.isDebugEnabled()) {
			log.debug("createSystemContainer(): systemName=" + systemName);
		}

		systemManagerService.createSystemContainer(systemName, containerType,
				containerClassName, platformApp, minThreadCount, maxThreadCount,
				vmArgs, startManaged);
	}

	public void removeSystemContainer(String systemName) throws Exception,
			RemoteException {
		if (log.isDebugEnabled()) {
			log.debug("removeSystemContainer(): systemName=" + systemName);
		}
		systemManagerService.removeSystemContainer(systemName);
	}

	/**
	 * Shut-down the EJB server.
	 */
	public void shutdown() throws Exception, RemoteException {
		((EASKernel) rootKernlet).shutdown();
	}

	/**
	 * Ping the server.
	 * 
	 * @return always true.
	 */
	public Boolean ping() throws Exception, RemoteException {
		return new Boolean(true);
	}

	/**
	 * Adds a library to the classpath of the kernel and notifies every system
	 * container of this server about it.
	 * 
	 * @param relativePath
	 *            The relative location of the uploaded archive.
	 * @param searchFirst
	 *            Passed on to the kernel and to each system container.
	 */
	public void addLibraryToClassPath(String relativePath, boolean searchFirst)
			throws RemoteException, JMException, IllegalArgumentException {
		((EASKernel) rootKernlet).addLibraryToClassPath(relativePath,
				searchFirst);

		String[] scNames = getSystemContainers();
		for (int i = 0; i < scNames.length; ++i) {
			try {
				MBeanServer mserver = getMBeanServer();
				ObjectName objectName = new ObjectName(scNames[i]);
				Object[] params = new Object[] { relativePath,
						new Boolean(searchFirst) };
				String[] signature = new String[] { String.class.getName(),
						Boolean.TYPE.getName() };

				mserver.invoke(objectName, "addLibraryToClassPath", params,
						signature);
			} catch (Exception e) {
				// Something went wrong - log it interpret it as the file cannot
				// be added to the classpath.
				log.error("Exception notifying system container " + scNames[i]
						+ " about newly uploaded file " + relativePath);
				throw new IllegalArgumentException("Unable to add "
						+ relativePath + " to classpath");
			}
		}
	}

	public void installKernlet(String kernletName, String className,
			Properties properties, boolean overwrite)
			throws IllegalArgumentException, a {
		String domainName = Util.getDomainName();
		com.obnefen.eas.util.prefs.b domainNode = com.obnefen.eas.util.f
				.getDomainPreferences(domainName);
		com.obnefen.eas.util.prefs.b prefs = domainNode.node("servers").node(
				objectName.getKeyProperty("name"));
		com.obnefen.eas.util.prefs.b kernletPrefs = prefs.node("kernlets");

		// if overwriting, remove the old presitence...
		if (kernletPrefs.nodeExists(kernletName)) {
			if (overwrite) {
				uninstallKernlet(kernletName);
			} else {
				throw new IllegalArgumentException(
						"Kernlet \""
								+ kernletName
								+ "\" already exists. Use reinstall command to overwrite.");
			}
		}
		kernletPrefs = kernletPrefs.node(kernletName);

		// Store the classname of the kernlet
		kernletPrefs.put("kernlet.classname", className);

		// Put other properties (if any)
		for (Iterator i = properties.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			kernletPrefs.put((String) entry.getKey(), (String) entry.getValue());
		}

		// Storing the parameters:
		kernletPrefs.flush();
		log.info("Installed \"" + kernletName + "\" in kernlet hierarchy.");
	}

	public void uninstallKernlet(String kernletName)
			throws IllegalArgumentException, a {
		String domainName = Util.getDomainName();
		com.obnefen.eas.util.prefs.b domainNode = com.obnefen.eas.util.f
				.getDomainPreferences(domainName);
		com.obnefen.eas.util.prefs.b prefs = domainNode.node("servers").node(
				objectName.getKeyProperty("name"));
		com.obnefen.eas.util.prefs.b kernletPrefs = prefs.node("kernlets");

		if (!kernletPrefs.nodeExists(kernletName)) {
			throw new IllegalArgumentException("Kernlet \"" + kernletName
					+ "\" does not exist.");
		}

		// remove the node:
		kernletPrefs.node(kernletName).removeNode();
		kernletPrefs.flush();
		log.info("Uninstalled \"" + kernletName + "\" from kernlet hierarchy.");
	}

	public String[] listKernlets() throws a {
		String domainName = Util.getDomainName();
		com.obnefen.eas.util.prefs.b domainNode = com.obnefen.eas.util.f
				.getDomainPreferences(domainName);
		com.obnefen.eas.util.prefs.b prefs = domainNode.node("servers").node(
				objectName.getKeyProperty("name"));
		com.obnefen.eas.util.prefs.b kernletPrefs = prefs.node("kernlets");

		String kernlets[] = kernletPrefs.childrenNames();
		Arrays.sort(kernlets);

		return kernlets;
	}

	public String getServerHost() {
		return Util.getServerHost();
	}

	public String getserverHost() {
		return getServerHost();
	}

	public String getDomainDir() {
		return Util.getDomainDir().getAbsolutePath();
	}

	public String getdomainDir() {
		return getDomainDir();
	}

	public boolean getDebugMode() {
		return Boolean.valueOf(System.getProperty("obnefen.debug.mode", "false"))
				.booleanValue();
	}

	public boolean getdebugMode() {
		return getDebugMode();
	}

	public boolean getDevelopmentMode() {
		return Boolean.valueOf(
				System.getProperty("obnefen.development.mode", "false"))
				.booleanValue();
	}

	public boolean getdevelopmentMode() {
		return getDevelopmentMode();
	}
}
