package com.obnefen.eas.domainmanager.a;

import com.obnefen.eas.util.Util;
import com.obnefen.util.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Category;

/**
 * Base of the domain manager's commands, which create or remove a domain or one of its servers:
 * the command type, the domain, its directory and the servers it concerns.
 */
public abstract class a {
	private static final Category log = Category.getInstance(a.class);

	/**
	 * A server the command concerns.
	 */
	public static class _anonymous_ {
		public String name;
		/** Whether this server is the domain's domain manager (admin) server. */
		public boolean isDomainManager;
		/** Whether the domain the server goes into has clusters. */
		public boolean isInClusterDomain;
	}

	protected String commandType;
	protected String domainName;
	/** The domain's directory, e.g. &lt;base dir&gt;/&lt;domain name&gt;. */
	protected String installDir;
	/** The servers, as {@link _anonymous_} objects, in the order they were added. */
	protected ArrayList servers;

	protected File domainDir;
	protected File preferencesDir;
	protected File serversDir;
	/** The product's install directory and its lib directory, where templates are read. */
	protected File serverInstallDir;
	protected File serverInstallLibDir;

	/**
	 * Sets up the empty server list and the product directories.
	 */
	protected void initialize() {
		this.servers = new ArrayList();
		this.serverInstallDir = Util.getFile(Util.FILE_OBNEFEN_EAS_INSTALL_DIR);
		this.serverInstallLibDir = new File(this.serverInstallDir, "lib");
	}

	/**
	 * Runs the command; false when it failed (the reason is logged).
	 */
	public abstract boolean execute();

	public void setCommandType(String commandType) {
		this.commandType = commandType;
	}

	public String getCommandType() {
		return commandType;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setInstallDir(String installDir) {
		this.installDir = installDir;
	}

	public void addServerDef(String serverName, boolean isDomainManager) {
		_anonymous_ serverDef = new _anonymous_();
		serverDef.name = serverName;
		serverDef.isDomainManager = isDomainManager;
		this.servers.add(serverDef);
	}

	/**
	 * Returns the name of the server marked as domain manager, or null when there is none.
	 */
	protected String getDomainManagerServer() {
		for (Iterator it = servers.iterator(); it.hasNext();) {
			_anonymous_ serverDef = (_anonymous_) it.next();
			if (serverDef.isDomainManager) {
				return serverDef.name;
			}
		}
		return null;
	}

	/**
	 * Creates the directory with its parents; an existing directory is fine.
	 */
	protected boolean createDirectory(File dir) {
		if (dir.isDirectory() || dir.mkdirs()) {
			return true;
		}
		log.error("Could not create directory " + dir.getAbsolutePath());
		return false;
	}

	/**
	 * Copies one file, creating the target's directory when needed.
	 */
	protected boolean copy(File from, File to) {
		if (!from.isFile()) {
			log.error("File not found: " + from.getAbsolutePath());
			return false;
		}

		InputStream in = null;
		OutputStream out = null;
		try {
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			StreamUtil.copyStream(in, out);
			return true;
		} catch (IOException ex) {
			log.error("Could not copy " + from.getAbsolutePath() + " to " + to.getAbsolutePath() + ": "
					+ ex.getMessage());
			return false;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException ignore) {
			}
		}
	}
}
