/*
 * Loads a kernel whose only kernlet is the repository module and takes its RepositoryService. Each
 * test then lays out archive folders by hand under the repository cache and checks what the
 * service reports. The cache is laid out as container, then application, then version; version
 * builds one version folder holding an empty class file and a clients folder. Each test uses a
 * container named after the current time, so its folder is new, and tearDown removes that whole
 * folder.
 */
package com.obnefen.eas.repository;

import com.obnefen.eas.api.service.RepositoryService;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.kernlet.AbstractKernlet;
import com.obnefen.kernlet.DefaultKernel;
import com.obnefen.kernlet.Kernel;
import com.obnefen.kernlet.Kernlet;
import com.obnefen.kernlet.PreferencesBasedKernelLoader;
import com.obnefen.util.dir.DirHandle;

import java.beans.beancontext.BeanContextServices;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * The repository kernlet, loaded as the domain manager lays it out, serves
 * the archives of the server's repository cache to the system containers.
 */
public class RepositoryModuleTest extends TestCase {

	private RepositoryService repository;

	private File containerDir;

	private String container;

	protected void setUp() throws Exception {
		// Set only when missing, so a domain folder chosen by the build is kept. It is set before
		// the kernel loads and before the cache path is read.
		if (System.getProperty("obnefen.domain.dir") == null) {
			System.setProperty("obnefen.domain.dir", System.getProperty("java.io.tmpdir"));
		}
		c.setPreferencesFactory("com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory");
		b server = c.systemRoot().node("com.obnefen.eas/domains/test/servers/" + getName());
		server.put("kernlet.classname", DefaultKernel.class.getName());
		server.node("kernlets").node("Repository").put("kernlet.classname", RepositoryModule.class.getName());

		Kernel kernel = PreferencesBasedKernelLoader.load(server.absolutePath().substring(1));
		kernel.init();
		Kernlet module = (Kernlet) kernel.iterator().next();
		repository = (RepositoryService) ((BeanContextServices) kernel).getService(module, this,
				RepositoryService.class, null, (AbstractKernlet) module);

		container = "test" + System.currentTimeMillis();
		containerDir = new File(Util.getRepositoryCache(), container);
	}

	protected void tearDown() throws Exception {
		deleteDir(containerDir);
	}

	/**
	 * Deletes depth first, a folder's contents before the folder, since File.delete fails on a
	 * folder that is not empty. listFiles gives null for a plain file, which ends the recursion.
	 */
	private static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteDir(files[i]);
		}
		dir.delete();
	}

	private File version(String app, String version) throws Exception {
		File dir = new File(new File(containerDir, app), version);
		// mkdirs makes the application and version folders along with clients.
		new File(dir, "clients").mkdirs();
		new FileWriter(new File(dir, "Model.class")).close();
		return dir;
	}

	public void testDeployedArchivesAreServedAndReportedNewThenRemoved() throws Exception {
		File shop = version("shop", "1");
		FileWriter client = new FileWriter(new File(shop, "clients/shopclient.tda"));
		client.write("client");
		client.close();

		DirHandle[] archives = repository.getDeployedArchives(container);
		assertEquals(1, archives.length);
		assertEquals(shop.getCanonicalFile(), archives[0].getFile().getCanonicalFile());
		assertNotNull(archives[0].openFile("Model.class"));
		// getNewArchives reports an archive only once, as the later calls show.
		assertEquals(Arrays.asList(new String[] { "shop" }), Arrays.asList(repository.getNewArchives(container)));
		assertEquals(0, repository.getRemovedArchives(container).length);

		String[][] clients = repository.getClientInfo(new String[] { container });
		assertEquals(1, clients.length);
		// Each row names the container, the application and the client, the client's name being
		// its file name without .tda.
		assertEquals(Arrays.asList(new String[] { container, "shop", "shopclient" }), Arrays.asList(clients[0]));
		assertEquals(new File(shop, "clients").getPath(), repository.getClientHome(container, "shop"));

		// the next start of the container sees nothing new; a removed archive is reported once
		assertEquals(0, repository.getNewArchives(container).length);
		deleteDir(new File(containerDir, "shop"));
		// Deleting the application folder does not make anything new. The application is listed as
		// removed and is no longer deployed.
		assertEquals(0, repository.getNewArchives(container).length);
		assertEquals(Arrays.asList(new String[] { "shop" }), Arrays.asList(repository.getRemovedArchives(container)));
		assertEquals(0, repository.getDeployedArchives(container).length);
	}

	public void testActiveFileChoosesTheVersion() throws Exception {
		File one = version("bank", "1");
		File two = version("bank", "2");
		// Without an active file, the version with the later modification time is served. Here
		// version 2 is set 10 seconds later than version 1.
		two.setLastModified(one.lastModified() + 10000);
		assertEquals(two.getCanonicalFile(), repository.getDeployedArchives(container)[0].getFile().getCanonicalFile());

		FileWriter active = new FileWriter(new File(containerDir, "bank/" + RepositoryModule.ACTIVE_FILE));
		// The active file in the application folder names the version to serve, here 1, and
		// overrides the newer version.
		active.write("1\n");
		active.close();
		assertEquals(one.getCanonicalFile(), repository.getDeployedArchives(container)[0].getFile().getCanonicalFile());
	}
}
