/*
 * Serves the repository cache as a bean context service. doConfigure takes the cache directory,
 * doInit creates it and registers this object, and every query then reads the directory tree anew.
 * getActiveVersionDir picks an application's version directory, and getArchiveNames,
 * getDeployedArchives, getClientHome and getClientInfo all build on it. getNewArchives compares a
 * container's current applications with its deployed.list, records the missing ones in
 * removedArchives and rewrites the list. getRemovedArchives hands that record out once.
 */
package com.obnefen.eas.repository;

import com.obnefen.eas.api.service.RepositoryService;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.Util;
import com.obnefen.kernlet.KernletInitException;
import com.obnefen.util.dir.DirHandle;
import com.obnefen.util.dir.Volume;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.apache.log4j.Category;

/**
 * Kernlet that serves the server's repository cache as the RepositoryService.
 * <p>
 * The cache (servers/&lt;server&gt;/repo) holds one directory per system
 * container, one directory per application in it and one directory per
 * version of the application, holding the contents of the bundled archive
 * (Model.class, the archive or its .link file, iiop.stubs, wsstubs and the
 * client bundles under clients/). The version named in the application's
 * "active" file is deployed; without that file the newest version is.
 */
public class RepositoryModule extends AbstractEASKernlet implements RepositoryService, BeanContextServiceProvider {

	static final Category log = Category.getInstance(RepositoryModule.class);

	/** The file of an application directory naming its active version */
	public static final String ACTIVE_FILE = "active";

	/** The file of a container directory listing the applications it had at its last start */
	public static final String DEPLOYED_FILE = "deployed.list";

	protected File repositoryDir;

	/** Container name to the names removed since the last scan */
	protected Map removedArchives = new HashMap();

	public RepositoryModule() {
		super();

		setName("RepositoryModule");
		setRunLevel(-2);
	}

	protected void doConfigure() {
		repositoryDir = Util.getRepositoryCache();
	}

	protected void doInit() throws KernletInitException {
		// An existing directory is kept; otherwise it is created with its parents, and if that
		// fails init stops with the exception.
		if (!repositoryDir.isDirectory() && !repositoryDir.mkdirs()) {
			throw new KernletInitException(this, null, "Could not create repository directory " + repositoryDir);
		}

		try {
			BeanContextServices beanContext = (BeanContextServices) this.getBeanContext();
			// Registering under RepositoryService.class makes getService below hand out this
			// instance; a failure is only logged, so init still completes without the service.
			beanContext.addService(RepositoryService.class, this);
		}
		catch (Exception e) {
			log.error("Unable to add RepositoryModule as service", e);
		}
	}

	// RepositoryService

	public DirHandle[] getDeployedArchives(String containerName) {
		String[] names = getArchiveNames(containerName);
		List handles = new ArrayList();

		for (int i = 0; i < names.length; i++) {
			File dir = getActiveVersionDir(containerName, names[i]);

			// Applications without a version directory to deploy are left out.
			if (dir == null) {
				continue;
			}

			try {
				// Each active version directory is opened as a volume and its root directory
				// returned. An archive that fails to open is logged and left out, so the array can
				// be shorter than the name list.
				handles.add(Volume.openVolume(dir, null).getRootDir());
			}
			catch (IOException e) {
				log.error("Could not open archive " + dir, e);
			}
		}

		return (DirHandle[]) handles.toArray(new DirHandle[handles.size()]);
	}

	/**
	 * Worked example: deployed.list holds a and b, and the cache holds b and c. The result is [c],
	 * removedArchives keeps {a} for the container, and deployed.list is rewritten to b, c, so an
	 * immediate second call returns nothing new. synchronized keeps the read, the record and the
	 * rewrite together.
	 */
	public synchronized String[] getNewArchives(String containerName) {
		Set known = readDeployed(containerName);
		String[] current = getArchiveNames(containerName);
		List newNames = new ArrayList();
		Set removed = new HashSet(known);

		for (int i = 0; i < current.length; i++) {
			if (!known.contains(current[i])) {
				newNames.add(current[i]);
			}
			removed.remove(current[i]);
		}

		removedArchives.put(containerName, removed);
		// Rewriting the list is what makes each name new only once.
		writeDeployed(containerName, current);

		return (String[]) newNames.toArray(new String[newNames.size()]);
	}

	/**
	 * The archives found missing by the last getNewArchives of the container.
	 */
	public synchronized String[] getRemovedArchives(String containerName) {
		// Without a recorded scan, one is run now. It also rewrites deployed.list, so names new at
		// this point won't be reported by a later getNewArchives.
		if (!removedArchives.containsKey(containerName)) {
			getNewArchives(containerName);
		}

		// remove hands each scan's result out once; the next call without a new scan starts
		// another scan.
		Set removed = (Set) removedArchives.remove(containerName);
		String[] names = (String[]) removed.toArray(new String[removed.size()]);
		Arrays.sort(names);

		return names;
	}

	public String getClientHome(String containerName, String archiveName) {
		File dir = getActiveVersionDir(containerName, archiveName);

		if (dir == null) {
			return null;
		}

		// The path is returned whether or not a clients directory exists; getClientInfo skips it
		// when it can't be listed.
		return new File(dir, "clients").getPath();
	}

	public String[][] getClientInfo() {
		return getClientInfo(null, null, false);
	}

	public String[][] getClientInfo(String[] systemNames) {
		return getClientInfo(systemNames, null, false);
	}

	public String[][] getClientInfo(String systemName, String[] appNames) {
		return getClientInfo(new String[] { systemName }, appNames, false);
	}

	public String[][] getClientInfoWithHashCodes() {
		return getClientInfo(null, null, true);
	}

	public String[][] getClientInfoWithHashCodes(String[] systemNames) {
		return getClientInfo(systemNames, null, true);
	}

	public String[][] getClientInfoWithHashCodes(String systemName, String[] appNames) {
		return getClientInfo(new String[] { systemName }, appNames, true);
	}

	/**
	 * Rows of system, application and client name (without ".tda"), followed
	 * with hashCodes by the CRC32 and the length of the client bundle.
	 * Null system or application names select all of them.
	 */
	protected String[][] getClientInfo(String[] systemNames, String[] appNames, boolean hashCodes) {
		if (systemNames == null) {
			systemNames = listDirs(repositoryDir);
		}

		List rows = new ArrayList();

		for (int i = 0; i < systemNames.length; i++) {
			// Given application names apply to every selected system; an application without an
			// active version there gives a null home and is skipped.
			String[] apps = (appNames == null) ? getArchiveNames(systemNames[i]) : appNames;

			for (int j = 0; j < apps.length; j++) {
				String home = getClientHome(systemNames[i], apps[j]);

				if (home == null) {
					continue;
				}

				File[] clients = new File(home).listFiles();

				if (clients == null) {
					continue;
				}

				// Sorting the files orders each application's rows by client name.
				Arrays.sort(clients);

				for (int k = 0; k < clients.length; k++) {
					String name = clients[k].getName();

					if (!name.endsWith(".tda") || !clients[k].isFile()) {
						continue;
					}

					// Strips ".tda", so "admin.tda" gives the client name "admin".
					name = name.substring(0, name.length() - 4);

					if (hashCodes) {
						try {
							rows.add(new String[] { systemNames[i], apps[j], name,
									Long.toString(getHashValue(clients[k])), Long.toString(clients[k].length()) });
						}
						catch (IOException e) {
							// A client that can't be read is logged and gets no row.
							log.error("Could not read client " + clients[k], e);
						}
					}
					else {
						rows.add(new String[] { systemNames[i], apps[j], name });
					}
				}
			}
		}

		return (String[][]) rows.toArray(new String[rows.size()][]);
	}

	// Layout of the cache

	/**
	 * The applications of the container that have a version to deploy.
	 */
	protected String[] getArchiveNames(String containerName) {
		String[] apps = listDirs(new File(repositoryDir, containerName));
		List names = new ArrayList();

		for (int i = 0; i < apps.length; i++) {
			// An application directory counts only when getActiveVersionDir finds a version in it;
			// the names come sorted from listDirs.
			if (getActiveVersionDir(containerName, apps[i]) != null) {
				names.add(apps[i]);
			}
		}

		return (String[]) names.toArray(new String[names.size()]);
	}

	protected File getActiveVersionDir(String containerName, String archiveName) {
		File appDir = new File(new File(repositoryDir, containerName), archiveName);
		File activeFile = new File(appDir, ACTIVE_FILE);

		if (activeFile.isFile()) {
			String version = readFirstLine(activeFile);
			// The first line, trimmed, names the version directory. An empty file, or a name
			// without such a directory, gives null, with no fallback to the newest version.
			File dir = (version != null) ? new File(appDir, version.trim()) : null;

			return (dir != null && dir.isDirectory()) ? dir : null;
		}

		// Without an active file, the newest subdirectory by last modification time wins; on equal
		// times the one listed first stays. A missing application directory gives null.
		File[] versions = appDir.listFiles();
		File newest = null;

		if (versions == null) {
			return null;
		}

		for (int i = 0; i < versions.length; i++) {
			if (versions[i].isDirectory()
					&& (newest == null || versions[i].lastModified() > newest.lastModified())) {
				newest = versions[i];
			}
		}

		return newest;
	}

	protected Set readDeployed(String containerName) {
		Set names = new HashSet();
		File file = new File(new File(repositoryDir, containerName), DEPLOYED_FILE);

		// A container never scanned has no list, so every current application is new to it.
		if (!file.isFile()) {
			return names;
		}

		try {
			BufferedReader in = new BufferedReader(new FileReader(file));

			try {
				String line;

				while ((line = in.readLine()) != null) {
					// Blank lines are skipped; on a read error the failure is logged and the names
					// read so far are returned.
					if (line.length() > 0) {
						names.add(line);
					}
				}
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			log.error("Could not read " + file, e);
		}

		return names;
	}

	protected void writeDeployed(String containerName, String[] names) {
		File dir = new File(repositoryDir, containerName);

		// A container with no directory and nothing to list is not created just to hold an empty
		// list.
		if (!dir.isDirectory() && names.length == 0) {
			return;
		}

		dir.mkdirs();

		try {
			PrintWriter out = new PrintWriter(new FileWriter(new File(dir, DEPLOYED_FILE)));

			try {
				for (int i = 0; i < names.length; i++) {
					out.println(names[i]);
				}
			}
			finally {
				out.close();
			}
		}
		catch (IOException e) {
			log.error("Could not write deployed archives of " + containerName, e);
		}
	}

	protected static String[] listDirs(File dir) {
		// A missing or unreadable directory gives an empty array; the names are sorted because
		// listFiles gives no fixed order.
		File[] files = dir.listFiles();
		List names = new ArrayList();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					names.add(files[i].getName());
				}
			}
		}

		Collections.sort(names);

		return (String[]) names.toArray(new String[names.size()]);
	}

	protected static String readFirstLine(File file) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));

			try {
				// Null for an empty file and, after logging, for a file that can't be read.
				return in.readLine();
			}
			finally {
				in.close();
			}
		}
		catch (IOException e) {
			log.error("Could not read " + file, e);
			return null;
		}
	}

	protected static long getHashValue(File file) throws IOException {
		CRC32 crc = new CRC32();
		InputStream in = new FileInputStream(file);

		try {
			byte[] buf = new byte[8192];
			int n;

			// The whole file is fed to CRC32 in 8 KB blocks until read reports the end.
			while ((n = in.read(buf)) > 0) {
				crc.update(buf, 0, n);
			}
		}
		finally {
			in.close();
		}

		return crc.getValue();
	}

	// BeanContextServiceProvider

	public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
		return Collections.EMPTY_LIST.iterator();
	}

	public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object serviceSelector) {
		// Every service class and selector gets this one instance; releaseService has nothing to
		// free.
		return this;
	}

	public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
	}
}
