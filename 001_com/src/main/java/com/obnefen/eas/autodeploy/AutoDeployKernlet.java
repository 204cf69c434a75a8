package com.obnefen.eas.autodeploy;

import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.l.a_2;
import com.obnefen.eas.api.l.a.ToolCommandRegistry;
import com.obnefen.eas.util.AbstractEASKernlet;
import com.obnefen.eas.util.CategoryLogger;
import com.obnefen.eas.util.Util;
import com.obnefen.kernlet.KernletStartException;
import com.obnefen.kernlet.KernletStopException;
import com.obnefen.util.O;

import java.beans.beancontext.BeanContextServices;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Category;

/**
 * Kernlet that watches the server's autodeploy directory and deploys the
 * archives that appear there into the "autodeploy" system container.
 * <p>
 * An archive is bundled (unless it is a .tda already) and unpacked into the
 * repository cache as version "autodeploy" of the application named after
 * the file; archives changed later are deployed again and archives removed
 * from the directory are removed from the repository. The system container
 * is restarted after each change.
 */
public class AutoDeployKernlet extends AbstractEASKernlet {

	static final Category log = Category.getInstance(AutoDeployKernlet.class);

	public static final String CONTAINER_NAME = "autodeploy";

	public static final String VERSION = "autodeploy";

	/** Milliseconds between two looks at the directory */
	public static final int INTERVAL = 5000;

	protected File autoDeployDir;

	protected File containerRepositoryDir;

	protected O fileMonitor;

	public AutoDeployKernlet() {
		super();

		setName("AutoDeployKernlet");
		// before the system manager, so the first scan is deployed when the containers start
		setRunLevel(8);
	}

	protected void doConfigure() {
		autoDeployDir = new File(Util.getServerDir(), "autodeploy");
		containerRepositoryDir = new File(Util.getRepositoryCache(), CONTAINER_NAME);
	}

	protected void doStart() throws KernletStartException {
		super.doStart();

		autoDeployDir.mkdirs();
		scan();

		try {
			fileMonitor = new O(new O._anonymous_() {
				public void filesChanged(List files) {
					if (scan()) {
						restartContainer();
					}
				}
			}, INTERVAL, null);
		}
		catch (IOException e) {
			throw new KernletStartException(this, e, "Could not watch " + autoDeployDir);
		}

		watchFiles();
	}

	protected void doStop() throws KernletStopException {
		if (fileMonitor != null) {
			fileMonitor.stop();
			fileMonitor = null;
		}

		super.doStop();
	}

	/**
	 * Brings the repository in line with the directory.
	 *
	 * @return whether anything was deployed or removed
	 */
	protected synchronized boolean scan() {
		boolean changed = false;
		File[] files = autoDeployDir.listFiles();

		if (files == null) {
			files = new File[0];
		}

		for (int i = 0; i < files.length; i++) {
			if (!isArchive(files[i])) {
				continue;
			}

			File versionDir = new File(new File(containerRepositoryDir, getAppName(files[i])), VERSION);

			if (versionDir.isDirectory() && versionDir.lastModified() >= files[i].lastModified()) {
				continue;
			}

			try {
				deploy(files[i], versionDir);
				changed = true;
			}
			catch (Exception e) {
				// nothing half unpacked stays, so the next change of the file deploys it again
				log.error("Failed to deploy " + files[i], e);
				deleteDir(versionDir);
			}
		}

		File[] apps = containerRepositoryDir.listFiles();

		for (int i = 0; apps != null && i < apps.length; i++) {
			if (apps[i].isDirectory() && findArchive(apps[i].getName(), files) == null) {
				log.info("Undeploying " + apps[i].getName() + " from system \"" + CONTAINER_NAME + "\"");
				deleteDir(apps[i]);
				changed = true;
			}
		}

		watchFiles();

		return changed;
	}

	protected void deploy(File archive, File versionDir) throws Exception {
		log.info("Deploying " + archive + " to system \"" + CONTAINER_NAME + "\"");

		File tda = archive;
		File tmpTda = null;

		try {
			if (!archive.getName().endsWith(".tda")) {
				tmpTda = File.createTempFile("autodeploy_" + getAppName(archive), ".tda");
				a_2 bundle = (a_2) ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.ArchiveBundleCommand");
				bundle.setManagementCommandLog(new CategoryLogger(log));
				bundle.setInputFile(archive);
				bundle.setOutputFile(tmpTda);
				bundle.setBundleDir(tmpTda.getParentFile());
				bundle.execute();
				tda = tmpTda;
			}

			deleteDir(versionDir);
			unpack(tda, versionDir);
		}
		finally {
			if (tmpTda != null) {
				tmpTda.delete();
			}
		}
	}

	protected void restartContainer() {
		try {
			BeanContextServices bcs = (BeanContextServices) getBeanContext();
			SystemManager systemManager = (SystemManager) bcs.getService(this, this, SystemManager.class, null, this);
			systemManager.restartSystemContainer(CONTAINER_NAME);
		}
		catch (Exception e) {
			log.error("Failed to restart system \"" + CONTAINER_NAME + "\"", e);
		}
	}

	/**
	 * The directory changes when files come or go, each file when it is
	 * replaced.
	 */
	protected void watchFiles() {
		if (fileMonitor == null) {
			return;
		}

		fileMonitor.watch(autoDeployDir);
		File[] files = autoDeployDir.listFiles();

		for (int i = 0; files != null && i < files.length; i++) {
			if (isArchive(files[i])) {
				fileMonitor.watch(files[i]);
			}
		}
	}

	protected static boolean isArchive(File file) {
		String name = file.getName();

		return file.isFile()
				&& (name.endsWith(".tda") || name.endsWith(".ear") || name.endsWith(".jar")
						|| name.endsWith(".war") || name.endsWith(".rar"));
	}

	/**
	 * The file name before its extension, e.g. "shop" for "shop.ear".
	 */
	protected static String getAppName(File file) {
		String name = file.getName();
		int idx = name.lastIndexOf(".");

		return (idx > 0) ? name.substring(0, idx) : name;
	}

	protected static File findArchive(String appName, File[] files) {
		for (int i = 0; i < files.length; i++) {
			if (isArchive(files[i]) && getAppName(files[i]).equals(appName)) {
				return files[i];
			}
		}

		return null;
	}

	protected static void unpack(File tda, File dir) throws IOException {
		ZipFile zip = new ZipFile(tda);

		try {
			dir.mkdirs();
			byte[] buf = new byte[8192];

			for (Enumeration entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				File target = new File(dir, entry.getName());

				if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
					throw new IOException("Entry outside the archive: " + entry.getName());
				}

				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}

				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);

				try {
					int n;

					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
				}
				finally {
					out.close();
					in.close();
				}
			}
		}
		finally {
			zip.close();
		}
	}

	protected static void deleteDir(File dir) {
		File[] files = dir.listFiles();

		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteDir(files[i]);
			}
			else {
				files[i].delete();
			}
		}

		dir.delete();
	}
}
