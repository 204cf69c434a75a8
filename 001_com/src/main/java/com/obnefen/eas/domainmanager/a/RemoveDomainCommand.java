/*
 * Deletes either a whole domain directory or, server by server, a server's preference node, its
 * four directories and its two start scripts. execute first requires a preferences directory under
 * installDir, then picks the path by commandType. REMOVE_DOMAIN deletes the whole tree; any other
 * value, null included, removes the servers added through addServerDef. Failures are logged and
 * returned as false, not thrown.
 */
package com.obnefen.eas.domainmanager.a;

import com.obnefen.eas.util.prefs.c;
import com.obnefen.eas.util.prefs.d;
import com.obnefen.util.k;

import java.io.File;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Removes a domain with everything in its directory, or removes servers from a domain: their
 * preferences, directories and start scripts.
 */
public class RemoveDomainCommand extends a {
	private static final Category log = Category.getInstance(RemoveDomainCommand.class);

	public static String REMOVE_DOMAIN = "Remove domain";
	public static String REMOVE_SERVER_FROM_DOMAIN = "Remove server from domain";

	public RemoveDomainCommand() {
		initialize();
	}

	public boolean execute() {
		// installDir must be set before execute runs, since new File(null) throws
		// NullPointerException.
		this.domainDir = new File(this.installDir);

		// Only a directory laid out as a domain is touched.
		if (!new File(domainDir, "preferences").isDirectory()) {
			log.error("Not a domain directory: " + domainDir.getAbsolutePath());
			return false;
		}

		if (REMOVE_DOMAIN.equals(commandType)) {
			return removeDomain();
		}
		return removeServers();
	}

	protected boolean removeDomain() {
		log.info("Removing domain " + domainName + ", domain dir = " + domainDir.getAbsolutePath());

		if (!k.deleteDir(domainDir)) {
			log.error("Failed to remove " + domainDir.getAbsolutePath());
			return false;
		}
		return true;
	}

	protected boolean removeServers() {
		c.setPreferencesFactory("com.obnefen.eas.util.prefs.FileSystemBasedObnefenPreferencesFactory");
		d.setSystemRootDir(new File(new File(domainDir, "preferences"), "systemPrefs"));

		boolean ok = true;
		// A failure for one server sets ok to false, but the loop goes on, so the remaining
		// servers are still removed.
		for (Iterator it = servers.iterator(); it.hasNext();) {
			String serverName = ((a._anonymous_) it.next()).name;
			log.info("Removing server " + serverName + " from domain " + domainName);

			try {
				com.obnefen.eas.util.prefs.b serversPrefs = c.systemRoot().node(
						"com.obnefen.eas/domains/" + domainName + "/servers");
				// A server missing from the preferences only gets a warning; its directories and
				// scripts are still deleted.
				if (serversPrefs.nodeExists(serverName)) {
					serversPrefs.node(serverName).removeNode();
					serversPrefs.flush();
				} else {
					log.warn("Server " + serverName + " is not defined in domain " + domainName);
				}
			} catch (Exception ex) {
				log.error("Failed to remove the preferences of server " + serverName + ": " + ex.getMessage());
				ok = false;
			}

			File[] dirs = {
					new File(new File(domainDir, "servers"), serverName),
					new File(new File(domainDir, "config"), serverName),
					new File(new File(domainDir, "logs"), serverName),
					new File(new File(new File(domainDir, "bin"), "service"), serverName) };
			for (int i = 0; i < dirs.length; i++) {
				// A directory that does not exist is skipped and does not count as a failure.
				if (dirs[i].exists() && !k.deleteDir(dirs[i])) {
					log.error("Failed to remove " + dirs[i].getAbsolutePath());
					ok = false;
				}
			}

			File binDir = new File(domainDir, "bin");
			// Both the Unix .sh and the Windows .cmd script are deleted whatever the platform. The
			// result of delete is ignored, so an absent script is no error.
			new com.obnefen.eas.domainmanager.a.k().getServerScript(binDir, serverName).delete();
			new l().getServerScript(binDir, serverName).delete();
		}
		return ok;
	}
}
