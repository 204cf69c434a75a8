/*
 * Serves the client launcher's download metadata and server lists. getClientContainerFiles builds
 * one row of name, CRC32Hash value and length for each file the launcher fetches. It takes hashes
 * from a properties cache keyed by absolute path, hashes a file only when its timestamp changed,
 * and writes the cache back only if an entry changed. Download URL lists are built per system from
 * JMX attributes of the containers that share its cluster, kept in downloadUrls, and recomputed on
 * cluster membership events. Loading and storing the cache file both lock the shared Class object
 * in cachedClass.
 */
package com.obnefen.eas.webstart.server;

import com.obnefen.eas.api.container.SystemContainer;
import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.serverbus.ClusterGroupListener;
import com.obnefen.eas.api.serverbus.ClusterMemberInfo;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.RepositoryService;
import com.obnefen.eas.util.Util;
import com.obnefen.util.CRC32Hash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.Query;
import javax.management.ReflectionException;

import org.apache.log4j.Category;

public class HTTPWebStartImpl extends WebStartImpl {

	private static final Category log = Category
			.getInstance(HTTPWebStartImpl.class);

	/**
	 * Endpoint name passed to createHTTPEndpointName when looking up the HTTP port of each cluster
	 * member.
	 */
	private static final String WEBSTART_ENDPOINT = "DEFAULT_ENDPOINT";

	/**
	 * Resource listing the files downloaded by the client launcher, relative to
	 * the install dir.
	 */
	private static final String CLIENT_DOWNLOAD_LIST = "clientdownload.lst";

	/**
	 * Filled once during class initialization; cachedClass, declared further down without an
	 * initializer, is set by getReturnFiles and keeps that value because no initializer runs over
	 * it afterwards.
	 */
	private static String[] RETURN_FILES = getReturnFiles();

	/**
	 * Download URL used when the server list cannot be calculated:
	 * http://&lt;local host&gt;:8080/cl/webservice
	 */
	final String FALLBACK_URL = new StringBuffer("http://").append(
			Util.getLocalHost()).append(":").append("8080").append("/")
			.append("cl").append("/")
			.append("webservice").toString();

	/**
	 * Initializes a new instance of <code>HTTPWebStartImpl</code>.
	 * 
	 * @param repositoryService
	 *            the <code>RepositoryService</code>
	 * @param managementService
	 *            the <code>J2EEManagementService</code>
	 * @param serverBus
	 *            the <code>ServerBus</code>
	 * @param systemManager
	 *            the <code>SystemManager</code>
	 */
	public HTTPWebStartImpl(RepositoryService repositoryService,
			J2EEManagementService managementService, ServerBus serverBus,
			SystemManager systemManager) {

		super(repositoryService, managementService, serverBus, systemManager);
	}

	/**
	 * Parses the resource, found next to this class on the class path, into its non-blank entries.
	 * A missing resource gives an empty array, and a read failure keeps the entries read so far.
	 * Example: the line 'lib/a.jar  # core' yields 'lib/a.jar', and a line holding only a comment
	 * is skipped.
	 */
	private static String[] getReturnFiles() {
		// Resolves the Class object once and caches it; the same object serves here as resource
		// loader and elsewhere as the lock around the hash cache file.
		Class c = cachedClass;
		if (c == null) {
			try {
				c = Class.forName("com.obnefen.eas.webstart.server.HTTPWebStartImpl");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			cachedClass = c;
		}
		InputStream in = c
				.getResourceAsStream(CLIENT_DOWNLOAD_LIST);
		if (in == null) {
			log.error("Cannot get resource " + CLIENT_DOWNLOAD_LIST);
			return new String[0];
		}

		// one file name per line, relative to the install dir; '#' starts a comment
		BufferedReader br = new BufferedReader(new InputStreamReader(
				in));
		ArrayList files = new ArrayList();
		String s;
		try {
			while (((s = br.readLine()) != null)) {
				int idx = s.indexOf('#');
				if (idx != -1) {
					s = s.substring(0, idx);
				}
				s = s.trim();
				if (s.length() == 0) {
					continue;
				}
				files.add(s);
			}
		} catch (IOException e) {
			log.error("Exception reading " + CLIENT_DOWNLOAD_LIST);
		}
		String[] returnFiles = (String[]) files.toArray(new String[0]);
		return returnFiles;
	}

	/**
	 * Returns one row {name, hash, length} for each download-list entry resolved under the install
	 * dir, then one row for every file under the domain's client-config dir. Hash and length are
	 * decimal strings, and config names start at 'client-config' with '/' separators.
	 */
	@SuppressWarnings("unchecked")
	public String[][] getClientContainerFiles() {

		String[] returnFiles = RETURN_FILES;

		// properties file containing cache for hashvalues of files
		File domainHashFileBase = Util.getServerDir();
		File hashValuesFile = new File(domainHashFileBase,
				"domainfilehashes.properties");
		// Must run before any getHashValue call, since that method reads hashValueProps without a
		// null check.
		loadHashValueProperties(hashValuesFile);

		// the config dir where the client-config-files are located
		File clientConfDir = Util.getDomainDir();

		File installDirBase = Util.getFile("obnefen.install.dir");

		clientConfDir = new File(clientConfDir, "client-config");
		ArrayList returnData = new ArrayList();
		// the files listed in clientdownload.lst
		for (int i = 0; i < returnFiles.length; i++) {
			String[] tmp = new String[3];
			// get the file from install-dir
			File file = new File(installDirBase.getPath());
			// Entries use '/' as separator; rebuilding the path one segment at a time gives
			// platform separators, e.g. 'lib/a.jar' becomes <install>/lib/a.jar.
			StringTokenizer tokenizer = new StringTokenizer(returnFiles[i], "/");
			while (tokenizer.hasMoreTokens()) {
				file = new File(file, tokenizer.nextToken());
			}

			long hashValue = getHashValue(file);
			tmp[0] = returnFiles[i];
			tmp[1] = Long.toString(hashValue);
			// File.length() gives 0 for a file that does not exist, so a listed but missing file
			// still gets a row.
			tmp[2] = Long.toString(file.length());
			returnData.add(tmp);
		}
		// find all the client-config-files
		ArrayList clientConfigFiles = new ArrayList();
		getFilesInDir(clientConfDir, clientConfigFiles);
		// create the return-structure
		Iterator iter = clientConfigFiles.iterator();
		while (iter.hasNext()) {
			String[] tmp = new String[3];
			File file = (File) iter.next();
			// remove the part before the client-config
			String fileString = file.getPath();
			// Example: <domain>/client-config/x/y.xml becomes client-config/x/y.xml, the form
			// JarFileServlet resolves again against the domain dir.
			int startIndex = fileString.indexOf("client-config");
			String namePart = null;
			if (startIndex > -1) {
				namePart = fileString.substring(startIndex);
			} else {
				namePart = fileString;
			}
			// Turns Windows separators into '/' so config names match the form of the
			// download-list names.
			namePart = namePart.replace('\\', '/');
			long hashValue = getHashValue(file);
			tmp[0] = namePart;
			tmp[1] = Long.toString(hashValue);
			tmp[2] = Long.toString(file.length());

			returnData.add(tmp);
		}

		// Stored once after all rows, so a single write covers every hash recomputed during this
		// call.
		storeHashValueProps(hashValuesFile);
		return (String[][]) returnData.toArray(new String[0][3]);

	}

	/**
	 * Writes the cache only when getHashValue has flagged a change, under the same Class lock used
	 * for loading. An I/O failure is logged and the flag stays set, so the next call tries the
	 * write again.
	 */
	private void storeHashValueProps(File hashValuesFile) {
		try {
			if (hashValuePropsModified) {
				Class c = cachedClass;
				if (c == null) {
					try {
						c = Class.forName("com.obnefen.eas.webstart.server.HTTPWebStartImpl");
					} catch (ClassNotFoundException e) {
						throw new NoClassDefFoundError(e.getMessage());
					}
					cachedClass = c;
				}
				synchronized (c) {
					hashValueProps
							.store(
									new FileOutputStream(hashValuesFile),
									"Hashvalues for files downloaded by the clientlauncher");
				}
				hashValuePropsModified = false;
			}
		} catch (IOException e) {
			log
					.warn(
							"Error while saving the hashvalue property file for clientlauncher-files",
							e);
		}

	}

	/**
	 * Cache of 'hash,lastModified' strings keyed by absolute file path; null until the first
	 * loadHashValueProperties call and reused for the rest of this instance's life.
	 */
	private Properties hashValueProps = null;

	/**
	 * Set when getHashValue adds or replaces an entry; cleared after a successful load or store.
	 */
	private boolean hashValuePropsModified = false;

	/**
	 * Maps a system name to its comma-separated download URL list; guarded by synchronizing on the
	 * map itself, including inside the cluster listeners.
	 */
	private HashMap downloadUrls = new HashMap();

	/**
	 * Lazily resolved Class object for this class, shared by static and instance code as resource
	 * loader and lock.
	 */
	static Class cachedClass;

	
	/**
	 * Creates the cache only on the first call per instance. A missing file leaves it empty, and a
	 * load failure is logged; either way getHashValue fills in entries as files are hashed.
	 */
	protected void loadHashValueProperties(File hashValuesFile) {
		if (hashValueProps == null) {
			
			Class c = cachedClass;
			if (c == null) {
				try {
					c = Class.forName("com.obnefen.eas.webstart.server.HTTPWebStartImpl");
				} catch (ClassNotFoundException e) {
					throw new NoClassDefFoundError(e.getMessage());
				}
				cachedClass = c;
			}
			synchronized (c) {

				hashValueProps = new Properties();

				if (hashValuesFile.exists()) {
					try {
						hashValueProps.load(new FileInputStream(hashValuesFile));
						hashValuePropsModified = false;
					} catch (IOException e) {
						log
								.warn(
										"Error while loading the hashvalue property file for clientlauncher-files",
										e);
					}
				}

			}
		}
	}

	/**
	 * Gets the hash value for a file.
	 * 
	 * @param file
	 *            the file
	 * 
	 * @return the hash value
	 */
	protected long getHashValue(File file) {

		// A cached hash is reused only when its stored timestamp equals the file's current
		// lastModified. E.g. entry '12345,1000' with lastModified 1000 returns 12345, while
		// lastModified 2000 recomputes the hash and rewrites the entry.
		long fileTimestamp = file.lastModified();

		// hashkeys contain lastmodified-timestamp and calculated hashvalue
		String hashValueKey = file.getAbsolutePath();
		String hashAndTimestampValue = (String) hashValueProps.get(hashValueKey);
		if (hashAndTimestampValue != null) {
			// A value without exactly one comma, or with a non-numeric part, falls through to
			// recomputation.
			String[] hashAndTimestampArray = hashAndTimestampValue.split(",");
			if (hashAndTimestampArray.length == 2) {
				try {
					long storedTimestamp = Long
							.parseLong(hashAndTimestampArray[1]);
					if (storedTimestamp == fileTimestamp) {
						// timestamp of file seems correct - return stored
						// hashvalue
						long hashValue = Long
								.parseLong(hashAndTimestampArray[0]);
						return hashValue;
					}
				} catch (NumberFormatException e) {
					// malformed entry - recalculate the hashvalue
				}
			}
		}

		// calculated only when needed!
		long hashValue = hashValue(file);

		// Replaces any stale entry with 'hash,timestamp' and flags the cache so
		// storeHashValueProps writes it.
		hashValueProps.put(hashValueKey, new StringBuffer(Long
				.toString(hashValue)).append(",").append(
				Long.toString(fileTimestamp)).toString());
		hashValuePropsModified = true;
		return hashValue;
	}

	/**
	 * Adds the files in dir and its subdirectories to a list.
	 * 
	 * @param dir
	 *            the dir
	 * @param dataList
	 *            the list the files are added to
	 */
	public void getFilesInDir(File dir, List dataList) {

		// Recurses depth first and adds only non-directory entries, in the order File.list returns
		// them.
		String[] names = dir.list();
		for (int i = 0; i < names.length; i++) {
			File tmp = new File(dir, names[i]);
			if (tmp.isDirectory()) {
				getFilesInDir(tmp, dataList);
			} else {
				dataList.add(tmp);
			}
		}
	}

	/**
	 * Delegates to the repository service; any exception yields null instead, so callers must
	 * handle null.
	 */
	public String[][] getClientInfo() {
		try {
			return repositoryService.getClientInfoWithHashCodes();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same as getClientInfo, limited to the given systems; a failure yields null.
	 */
	public String[][] getClientInfo2(String[] systemNames) {
		try {
			return repositoryService.getClientInfoWithHashCodes(systemNames);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Same as getClientInfo, limited to the given applications of one system; a failure yields
	 * null.
	 */
	public String[][] getClientInfo3(String systemName, String[] appNames) {
		try {
			return repositoryService
					.getClientInfoWithHashCodes(systemName, appNames);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Returns 0 when the file cannot be read, and getHashValue then caches 0 with the file's
	 * timestamp.
	 */
	protected long hashValue(File file) {
		CRC32Hash crc32Hash = new CRC32Hash();
		try {
			return crc32Hash.getHashValue(file);
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * Joins the NamingHostAndPort attribute of each container in the cluster with commas. If the
	 * cluster query name cannot be built, it returns only the local host and server port.
	 */
	public String hostsAndPorts(String systemName) {

		Collection systems;
		try {
			systems = systemContainersInSameCluster(systemName);
		} catch (MalformedObjectNameException e1) {
			log.error("Failed to locate system containers", e1);
			// fall back ...
			return new StringBuffer(String.valueOf(Util.getLocalHost()))
					.append(":").append(Util.getServerPort()).toString();
		}

		MBeanServer mbs = managementService.getMBeanServer();

		StringBuffer sb = new StringBuffer();

		// repeat for all systems in download-cluster
		Iterator it = systems.iterator();
		boolean first = true;
		while (it.hasNext()) {
			// The comma is written before the lookup, so a failed lookup leaves an empty slot,
			// e.g. 'a:1,,c:3'.
			if (!first) {
				sb.append(',');
			}
			first = false;
			ObjectName on = (ObjectName) it.next();
			try {
				// find host and port
				String hostAndPort = (String) mbs.getAttribute(on,
						"NamingHostAndPort");
				sb.append(hostAndPort);
			} catch (JMException ex) {
				log.warn("Failed to get attribute NamingHostAndPort from ON "
						+ on, ex);
			}
		}

		return sb.toString();

	}

	/**
	 * Returns the cached URL list, computing it on the first request for a system. For a clustered
	 * system that first request also joins the cluster group, so every later join or leave
	 * recomputes the entry. The whole lookup holds the map lock, so concurrent first requests
	 * compute the list once.
	 */
	public String getWebstartServers(final String systemName) {
		synchronized (downloadUrls) {
			String urlList = (String) downloadUrls.get(systemName);
			if (urlList == null) {
				// get and keep download info and register for change events
				// in system
				String clusterName = system2clusterName(systemName);
				if (clusterName != null) {
					try {
						serverBus.joinClusterGroup(clusterName,
								new ClusterGroupListener() {

									public void membersJoined(
											ClusterMemberInfo[] members) {
										for (int i = 0; i < members.length; i++) {
											if (log.isDebugEnabled()) {
												log.debug("Server "
														+ members[i]
																.getServerName()
														+ " joined cluster "
														+ members[i]
																.getClusterName());
											}
										}
										// The member arrays serve only for logging; the whole list
										// is rebuilt from JMX rather than edited.
										synchronized (downloadUrls) {
											downloadUrls.put(systemName,
													getDownloadUrlListForSystem(systemName));
										}

									}

									public void membersLeft(
											ClusterMemberInfo[] members) {
										for (int i = 0; i < members.length; i++) {
											if (log.isDebugEnabled()) {
												log.debug("Server "
														+ members[i]
																.getServerName()
														+ " left cluster "
														+ members[i]
																.getClusterName());
											}
										}
										synchronized (downloadUrls) {
											downloadUrls.put(systemName,
													getDownloadUrlListForSystem(systemName));
										}

									}

								});
					} catch (Exception e) {
						// A failed join is logged and the list is still computed, but it will then
						// not follow membership changes.
						log.error("", e);
					}
				}
				urlList = getDownloadUrlListForSystem(systemName);
				downloadUrls.put(systemName, urlList);
			}
			return urlList;
		}
	}

	/**
	 * Returns the cluster name only for a clustered container; an unclustered container or a
	 * failed lookup gives null, and no listener is registered.
	 */
	private String system2clusterName(final String systemName) {
		try {
			SystemContainer sc = systemManager.getSystemContainer(systemName);
			if (sc.isClustered()) {
				return sc.getClusterName();
			}
		} catch (Exception e) {
			log.error(new StringBuffer(
					"Error getting system container ")
					.append(systemName).toString(), e);
		}
		return null;
	}

	/**
	 * Create a new list of download servers for a system
	 * 
	 * @param systemName
	 *            the system name
	 * 
	 * @return the new download server list, built of the host names of the
	 *         systems in the same cluster and the HTTP ports of the server
	 *         instances. If that fails, <code>FALLBACK_URL</code> is returned.
	 */
	private String getDownloadUrlListForSystem(String systemName) {

		if (log.isDebugEnabled()) {
			log.debug("Calculating download URL list for system "
					+ systemName);
		}
		StringBuffer sb = new StringBuffer();

		// get all systems in same cluster
		try {
			Collection systems = systemContainersInSameCluster(systemName);

			MBeanServer mbs = managementService.getMBeanServer();
			Iterator it = systems.iterator();

			while (it.hasNext()) {
				ObjectName on = (ObjectName) it.next();

				// find system container host and port
				String hostAndPort = (String) mbs.getAttribute(on,
						"NamingHostAndPort");

				// find webstart endpoint on this container
				String server = on
						.getKeyProperty("J2EEServer");
				ObjectName endpointON = new ObjectName(com.obnefen.eas.api.management.servermodel.Util
						.createHTTPEndpointName(
								WEBSTART_ENDPOINT,
								"HTTP", server, null));

				// find port on endpoint
				Integer httpPort = (Integer) mbs.getAttribute(endpointON,
						"HttpPort");

				String host = hostAndPort.substring(0,
						hostAndPort.indexOf(":"));

				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(new StringBuffer("http://").append(host)
						.append(":").append(httpPort).append("/")
						.append("cl").append("/")
						.append("webservice").toString());
			}
		} catch (AttributeNotFoundException e) {
			log.error("getWebstartServers", e);
			return FALLBACK_URL;
		} catch (InstanceNotFoundException e) {
			log.error("getWebstartServers", e);
			return FALLBACK_URL;
		} catch (MBeanException e) {
			log.error("getWebstartServers", e);
			return FALLBACK_URL;
		} catch (ReflectionException e) {
			log.error("getWebstartServers", e);
			return FALLBACK_URL;
		} catch (MalformedObjectNameException e) {
			log.error("getWebstartServers", e);
			return FALLBACK_URL;
		} catch (NullPointerException e) {
			log.error("getWebstartServers", e);
			return FALLBACK_URL;
		}

		if (log.isDebugEnabled()) {
			log.debug("New download URL list for system "
					+ systemName + ": " + sb.toString());
		}
		return sb.toString();
	}

	/**
	 * Queries Cluster MBeans whose SystemContainerName ends with the given name. With no match the
	 * result holds only that container's own name; otherwise it is every J2EESystemContainer named
	 * containerName in the management domain.
	 */
	private Collection systemContainersInSameCluster(String containerName)
			throws MalformedObjectNameException {

		ObjectName on;

		// The pattern domain:j2eeType=Cluster,* matches every cluster MBean in the management
		// domain.
		on = new ObjectName(new StringBuffer(String.valueOf(managementService
				.getDomainNamePart())).append(":").append("j2eeType=Cluster,*")
				.toString());

		// find all clusters where the container is present
		Set queryResults = managementService
				.getMBeanServer().queryNames(
						on,
						Query.finalSubString(Query.attr("SystemContainerName"),
								Query.value(containerName)));

		List res = new ArrayList();
		// nothing found, so just insert the system itself
		if (queryResults.isEmpty()) {
			on = new ObjectName(com.obnefen.eas.api.management.servermodel.Util.createSystemContainerName(
					managementService.getServerNamePart(), containerName, null));
			res.add(on);
			return res;
		}

		// find all systems in the clusters
		on = new ObjectName(
				new StringBuffer(String.valueOf(
						managementService.getDomainNamePart())).append(":")
						.append("j2eeType=J2EESystemContainer,name=").append(
								containerName).append(",*").toString());

		queryResults = managementService.getMBeanServer().queryNames(on, null);

		return queryResults;
	}
}
