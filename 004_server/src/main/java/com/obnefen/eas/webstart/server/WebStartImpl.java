package com.obnefen.eas.webstart.server;

import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.RepositoryService;
import com.obnefen.eas.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Category;

/**
 * Local implementation; the service references are fixed at construction and shared by all calls.
 */
public class WebStartImpl implements WebStart {
	private static final Category log = Category.getInstance(WebStartImpl.class);

	protected final RepositoryService repositoryService;

    protected final J2EEManagementService managementService;

	protected final ServerBus serverBus;

	protected final SystemManager systemManager;


	public WebStartImpl(RepositoryService repositoryService, J2EEManagementService managementService, ServerBus serverBus, SystemManager systemManager) {
		this.repositoryService = repositoryService;
        this.managementService = managementService;
		this.serverBus = serverBus;
		this.systemManager = systemManager;
	}


	public String getServerVersion() {
		return Util.getVersion();
	}


	public String[][] getClientContainerFiles() {

		// Paths are relative to the install directory and use "/" so the same list works on any
		// platform.
		String[] returnFiles = {
								"config/log4j-tools.xml",
								"config/kernel-modules-server.xml",
								"config/default.properties",
								"config/templates/client-config/client-container-preferences.xml",
								"lib/dtd/kernel-modules.dtd",
								"lib/dtd/application-client_1_3.dtd",
								"lib/kernel.jar",
								"lib/launcher.jar",
								"lib/boot.jar",
								"lib/obnefen-svc.jar",
								"lib/jmsconnect.jar",
								"lib/antlr.jar",
								"lib/jmxtools.jar",
								"lib/jdom.jar",
								"lib/jakarta-oro-2.0.4.jar",
								"lib/log4j.jar",
								"lib/hsqldb.jar",
								"lib/pac.jar",
								"lib/jini-core.jar",
								"lib/jini-ext.jar",
								"lib/reggie.jar",
								"lib/datadirect.jar",
								"lib/xalan.jar",
								"lib/xerces.jar",
								"lib/crimson.jar",
								"lib/api.jar",
								"lib/solaris-i386/libfieldaccess.so",
								"lib/solaris-sparc/libfieldaccess.so",
								"lib/linux-i386/libfieldaccess.so",
								"bin/fieldaccess.dll",
								"lib/security/jaas.config",
								"lib/security/server.policy",
								"client-launcher/lib/ClientLauncher.jar",
								"client-launcher/lib/log4j.jar"
							  };

		File baseFile = Util.getFile("obnefen.install.dir");

		File clientConfDir = Util.getDomainDir();
		clientConfDir = new File(clientConfDir, "client-config");

		ArrayList returnData = new ArrayList();

		for (int i = 0; i < returnFiles.length; i++) {
			String[] tmp = new String[3];
			// Rebuilds each path segment by segment from the install directory so the separator
			// matches the local file system.
			File file = new File(baseFile.getPath());
			StringTokenizer tokenizer = new StringTokenizer(returnFiles[i], "/");
			while (tokenizer.hasMoreTokens()) {
				file = new File(file, tokenizer.nextToken());
			}
			tmp[0] = returnFiles[i];
			// A missing file is still listed, with 0 as both time and length, as File returns for
			// absent files.
			tmp[1] = Long.toString(file.lastModified());
			tmp[2] = Long.toString(file.length());
			returnData.add(tmp);
		}

		ArrayList clientConfigFiles = new ArrayList();
		getFilesInDir(clientConfDir, clientConfigFiles);
		Iterator iter = clientConfigFiles.iterator();
		while (iter.hasNext()) {
			String[] tmp = new String[3];
			File file = (File)iter.next();

			String fileString = file.getPath();
			// Keeps the path from the first "client-config" on, e.g.
			// "/d/domain/client-config/a/b.xml" becomes "client-config/a/b.xml"; an earlier
			// directory of that name would be matched instead.
			int startIndex = fileString.indexOf("client-config");
			String namePart = null;
			if (startIndex > -1) {
				namePart = fileString.substring(startIndex);
			} else {
				namePart = fileString;
			}
			// Backslashes become "/" so Windows paths match the install-file entries.
			namePart = namePart.replace('\\', '/');

			tmp[0] = namePart;
			tmp[1] = Long.toString(file.lastModified());
			tmp[2] = Long.toString(file.length());
			returnData.add(tmp);
		}

		// The typed array lets the ArrayList of String[] rows come back as String[][].
		return (String[][])returnData.toArray(new String[0][3]);
	}


	/**
	 * Adds every plain file below dir, recursing into subdirectories, in the order list() returns,
	 * which is unspecified.
	 */
	public void getFilesInDir(File dir, List dataList) {
		String[] names = dir.list();
		// list() returns null when the directory does not exist or cannot be read
		if (names == null) {
			return;
		}

		for (int i = 0; i < names.length; i++) {
			File tmp = new File(dir, names[i]);
			if (tmp.isDirectory()) {
				getFilesInDir(tmp, dataList);
			} else {
				dataList.add(tmp);
			}
		}
	}


	public String getClientContainerUrl(String port) {
		return new StringBuffer("http://").append(JarFileServlet.getDownloadServerSignature(port))
							.append("/clientcontainer/")
								.toString();
	}


	/**
	 * Returns the URL for the repository server, e.g.
	 * 		http://hostname:port/repository
	 */
	public String getRepositoryUrl(String port) {
		// Same prefix as the client container URL, ending in "/repository" with no trailing slash.
		return new StringBuffer("http://").append(JarFileServlet.getDownloadServerSignature(port))
							.append("/repository")
								.toString();
	}


	public String getHostname() {
		return Util.getLocalHost();
	}


	/**
     * Returns the names of a system and all of its supported applications.
     *
	 * @return A 2d String array with all avilbale systems and applications, -or
     *   {null} if none are available. Systems are listed first and then all of
     *   its suppored appliacations.  The first application is the default one.
     */
    public String[][] getClientInfo() {
       // Any failure in the repository lookup is logged and reported as null, the same as "nothing
       // available".
       try {
       	return repositoryService.getClientInfo();
       }
       catch (Exception e) {
       	log.warn("", e);
       	return null;
        }
   }


    /**
     * Returns the names of all specified systems and all of their supported
     * applications.
     *
	 * @param systemNames specifies the systems to include in the result. If
	 *   {null} then all systems available will be included in the result.
	 *
     * @return A 2d String array with all avilbale systems and all supported
     *   applications, -or {null} if the {systemNames} do not exist. Systems are
     *   listed first and then all of their suppored appliacatons.  The first
     *   application is the default one.
     */
	public String[][] getClientInfo2(String[] systemNames) {
       // Failures are logged and collapse to null, indistinguishable from unknown system names.
       try {
            return repositoryService.getClientInfo(systemNames);
       }
       catch (Exception e) {
       	log.warn("", e);
       	return null;
        }
    }



    /**
     * Same as getClientInfo2 except arguments are collected by name
     *
     * @param systemName the name of the system
     * @param appNames the name of the applications
     */
    public String[][] getClientInfo3(String systemName, String[] appNames)  {
       // Failures are logged and collapse to null, as in the other client info lookups.
       try {
    	   return repositoryService.getClientInfo(systemName, appNames);
       }
       catch (Exception e) {
    	   log.warn("", e);
    	   return null;
       }
    }

}
