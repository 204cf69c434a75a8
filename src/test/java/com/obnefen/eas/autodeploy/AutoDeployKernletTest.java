/*
 * Boots a kernel from in-memory preferences that declare a Repository kernlet and an AutoDeploy
 * kernlet. The system manager service is replaced by a proxy that records each name passed to
 * restartSystemContainer. The test drops a zip archive into the server's autodeploy directory,
 * waits until a restart is recorded, and checks the repository's lists of deployed and new
 * archives. It then deletes the file and checks the deployed, new and removed lists again. setUp
 * and tearDown clear both the autodeploy directory and its repository cache, so files from another
 * run cannot be counted.
 */
package com.obnefen.eas.autodeploy;

import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.service.RepositoryService;
import com.obnefen.eas.repository.RepositoryModule;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;
import com.obnefen.kernlet.AbstractKernlet;
import com.obnefen.kernlet.DefaultKernel;
import com.obnefen.kernlet.Kernel;
import com.obnefen.kernlet.Kernlet;
import com.obnefen.kernlet.PreferencesBasedKernelLoader;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

/**
 * The autodeploy kernlet, loaded as the domain manager lays it out, deploys
 * an archive dropped in the server's autodeploy directory into the
 * "autodeploy" system container, and undeploys it when it is removed.
 */
public class AutoDeployKernletTest extends TestCase {

	/**
	 * Synchronized because the proxy adds to it while waitForRestart reads it from the test
	 * thread.
	 */
	private final List restarted = Collections.synchronizedList(new ArrayList());

	private Kernel kernel;

	private File autoDeployDir;

	private File repositoryDir;

	protected void setUp() throws Exception {
		// The temporary directory is used only when no domain directory was given to the JVM.
		if (System.getProperty("obnefen.domain.dir") == null) {
			System.setProperty("obnefen.domain.dir", System.getProperty("java.io.tmpdir"));
		}
		autoDeployDir = new File(Util.getServerDir(), "autodeploy");
		repositoryDir = new File(Util.getRepositoryCache(), "autodeploy");
		deleteDir(autoDeployDir);
		deleteDir(repositoryDir);

		c.setPreferencesFactory("com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory");
		// The node path ends in the test method name, so each test method gets its own server
		// node.
		b server = c.systemRoot().node("com.obnefen.eas/domains/test/servers/" + getName());
		server.put("kernlet.classname", DefaultKernel.class.getName());
		server.node("kernlets").node("Repository").put("kernlet.classname", RepositoryModule.class.getName());
		server.node("kernlets").node("AutoDeploy").put("kernlet.classname", AutoDeployKernlet.class.getName());
		// The loader gets the absolute node path without its leading slash.
		kernel = PreferencesBasedKernelLoader.load(server.absolutePath().substring(1));

		// the system manager: records the containers restarted
		final SystemManager manager = (SystemManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { SystemManager.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("restartSystemContainer")) {
							restarted.add(args[0]);
						} else if (method.getName().equals("hashCode")) {
							// hashCode and equals are answered by identity. Returning null for
							// their primitive results would throw a NullPointerException. Every
							// other method returns null.
							return Integer.valueOf(System.identityHashCode(proxy));
						} else if (method.getName().equals("equals")) {
							return Boolean.valueOf(proxy == args[0]);
						}
						return null;
					}
				});
		((BeanContextServices) kernel).addService(SystemManager.class, new BeanContextServiceProvider() {
			public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object selector) {
				return manager;
			}

			public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
			}

			public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
				return Collections.EMPTY_LIST.iterator();
			}
		});
	}

	protected void tearDown() throws Exception {
		kernel.stop();
		deleteDir(autoDeployDir);
		deleteDir(repositoryDir);
	}

	/**
	 * Deletes depth first, because File.delete does nothing on a directory that is not empty.
	 * listFiles returns null for a missing directory or a plain file, which ends the recursion.
	 */
	private static void deleteDir(File dir) {
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			deleteDir(files[i]);
		}
		dir.delete();
	}

	/**
	 * Checks every 250 ms for up to 240 rounds, about one minute. It returns quietly on timeout,
	 * so the asserts that follow report the failure.
	 */
	private void waitForRestart() throws Exception {
		for (int i = 0; i < 240 && restarted.isEmpty(); i++) {
			Thread.sleep(250);
		}
	}

	public void testDroppedArchiveIsDeployedAndUndeployed() throws Exception {
		kernel.init();
		kernel.start();
		// The test takes the kernel's first kernlet as the repository.
		Kernlet repository = (Kernlet) kernel.iterator().next();
		RepositoryService service = (RepositoryService) ((BeanContextServices) kernel).getService(repository, this,
				RepositoryService.class, null, (AbstractKernlet) repository);
		assertEquals(0, service.getDeployedArchives("autodeploy").length);

		File tda = new File(autoDeployDir, "shop.tda");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tda));
		out.putNextEntry(new ZipEntry("Model.class"));
		out.write(new byte[] { 1, 2, 3 });
		out.putNextEntry(new ZipEntry("clients/shopclient.tda"));
		out.write(new byte[] { 4 });
		out.close();
		// The directory time stamp is set ahead of now, two seconds here and four later, so each
		// step leaves a new, later value.
		autoDeployDir.setLastModified(System.currentTimeMillis() + 2000);

		waitForRestart();
		assertEquals(1, service.getDeployedArchives("autodeploy").length);
		// The archive is listed under the file name without .tda, which is shop.
		assertEquals("shop", service.getNewArchives("autodeploy")[0]);
		// Model.class was written as three bytes, so its deployed copy must be three bytes long.
		assertEquals(3, service.getDeployedArchives("autodeploy")[0].openFile("Model.class").getFile().length());
		assertTrue(restarted.contains("autodeploy"));

		// Clearing the record makes the second wait end only on a restart that follows the
		// removal.
		restarted.clear();
		tda.delete();
		autoDeployDir.setLastModified(System.currentTimeMillis() + 4000);
		waitForRestart();
		assertEquals(0, service.getDeployedArchives("autodeploy").length);
		assertEquals(0, service.getNewArchives("autodeploy").length);
		assertEquals("shop", service.getRemovedArchives("autodeploy")[0]);
		assertTrue(restarted.contains("autodeploy"));
	}
}
