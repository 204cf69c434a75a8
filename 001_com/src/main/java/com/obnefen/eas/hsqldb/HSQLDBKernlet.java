package com.obnefen.eas.hsqldb;

import com.obnefen.eas.api.management.servermodel.Util;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;

import java.io.File;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Category;
import org.hsqldb.server.Server;

/**
 * Kernlet running the embedded HSQLDB server of this server instance. The
 * database lives in the server's db directory and is reached as
 * jdbc:hsqldb:hsql://localhost[:port]. Preferences: "enabled" (default true)
 * and "port" (default 9001).
 */
public class HSQLDBKernlet extends AbstractEASKernlet {

	static final Category log = Category.getInstance(HSQLDBKernlet.class);

	protected int port = 9001;

	protected boolean enabled = true;

	protected Server server;

	protected HSQLDBMO mo;

	public HSQLDBKernlet() {
		super();

		setName("EmbeddedDB");
		setRunLevel(-1);
	}

	protected void doConfigure() {
		port = preferences.getInt("port", port);
		enabled = preferences.getBoolean("enabled", enabled);
	}

	protected void doStart() throws KernletStartException {
		super.doStart();

		if (enabled) {
			startDatabase();
		}

		J2EEManagementService management = getJ2EEManagementService();
		if (management != null) {
			MBeanServer mbs = management.getMBeanServer();
			try {
				mo = new HSQLDBMO(mbs, new ObjectName(Util.createHSQLDBName(management.getServerNamePart(), null)), this);
			}
			catch (Exception e) {
				log.warn("EmbeddedDB kernlet failed to initialize its management aspect", e);
			}
		}
	}

	protected void doStop() throws KernletStopException {
		stopDatabase();
		super.doStop();
	}

	/**
	 * Starts the database server on the configured port, unless it runs already.
	 */
	protected synchronized void startDatabase() {
		if (server != null) {
			return;
		}

		File dbDir = com.obnefen.eas.util.Util.getFile(com.obnefen.eas.util.Util.DATABASE_DIR);
		dbDir.mkdirs();

		server = new Server();
		server.setLogWriter(null);
		server.setErrWriter(null);
		server.setSilent(true);
		server.setNoSystemExit(true);
		server.setDatabaseName(0, "");
		server.setDatabasePath(0, "file:" + new File(dbDir, "hypersonic").getAbsolutePath());
		server.setPort(port);
		server.start();

		log.info("Embedded database started on port " + port + " in " + dbDir);
	}

	protected synchronized void stopDatabase() {
		if (server == null) {
			return;
		}

		server.shutdownCatalogs(org.hsqldb.Database.CLOSEMODE_NORMAL);
		server.stop();
		server = null;

		log.info("Embedded database stopped");
	}

	/**
	 * The new port is kept in the preferences; a running database moves to it
	 * when it is next started.
	 */
	public void setPort(int port) {
		this.port = port;
		preferences.putInt("port", port);
	}

	public int getPort() {
		return port;
	}

	/**
	 * Kept in the preferences; on a started kernlet the database is started or
	 * stopped at once.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		preferences.putBoolean("enabled", enabled);

		if (getState() == 4) {
			if (enabled) {
				startDatabase();
			}
			else {
				stopDatabase();
			}
		}
	}

	public boolean isEnabled() {
		return enabled;
	}
}
