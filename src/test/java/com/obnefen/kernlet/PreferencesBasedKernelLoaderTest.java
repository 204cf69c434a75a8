/*
 * Builds in-memory preference nodes shaped like a server's configuration, passes their path to
 * PreferencesBasedKernelLoader.load, and checks either the kernel it returns or the exception it
 * throws. setUp selects the memory-based preferences factory before any node is created. It also
 * gives each test method its own server node, named after the method, so keys put by one test sit
 * under a different node from another's. The kernlet helper adds a child under kernlets with a
 * kernlet.classname key and returns it, so callers can add children beneath it.
 */
package com.obnefen.kernlet;

import com.obnefen.eas.api.service.s;
import com.obnefen.eas.threadpool.ThreadPoolKernlet;
import com.obnefen.eas.util.prefs.b;
import com.obnefen.eas.util.prefs.c;

import java.beans.beancontext.BeanContextServices;

import junit.framework.TestCase;

/**
 * Loads kernels from preferences laid out as the domain manager writes a server's node.
 */
public class PreferencesBasedKernelLoaderTest extends TestCase {

	private b server;

	protected void setUp() throws Exception {
		// Points the domain directory property at the system temporary directory before any node
		// is built or loaded.
		System.setProperty("obnefen.domain.dir", System.getProperty("java.io.tmpdir"));
		c.setPreferencesFactory("com.obnefen.eas.util.prefs.MemoryBasedObnefenPreferencesFactory");
		// getName() is the JUnit test method name, so each test writes under its own
		// servers/<method> node.
		server = c.systemRoot().node("com.obnefen.eas/domains/test/servers/" + getName());
	}

	private b kernlet(b parent, String name, String classname) {
		b node = parent.node("kernlets").node(name);
		node.put("kernlet.classname", classname);
		return node;
	}

	public void testKernletsAreLoadedConfiguredAndServeTheirPools() throws Exception {
		// The server node's own kernlet.classname selects the kernel class that load instantiates.
		server.put("kernlet.classname", DefaultKernel.class.getName());
		// Configures two pools: DefaultCORBAThreadPool gets maxThreadCount 50, which reappears
		// later as getSize(), and DefaultThreadPool gets only a name.
		b pools = kernlet(server, "ThreadPool", ThreadPoolKernlet.class.getName()).node("threadpools");
		pools.node("DefaultCORBAThreadPool").putInt("maxThreadCount", 50);
		pools.node("DefaultThreadPool").put("name", "DefaultThreadPool");

		// absolutePath() begins with a slash; substring(1) strips it, so load receives the path
		// relative to the root.
		Kernel kernel = PreferencesBasedKernelLoader.load(server.absolutePath().substring(1));
		assertTrue(kernel instanceof DefaultKernel);
		// After load, the calling thread's context class loader is a KernelClassLoader.
		assertTrue(Thread.currentThread().getContextClassLoader() instanceof KernelClassLoader);
		// Only one kernlet is configured, so the first element of the iteration is the ThreadPool
		// kernlet.
		Kernlet threadPool = (Kernlet) kernel.iterator().next();
		assertEquals("ThreadPool", threadPool.getName());

		// The pool is looked up only after init, and the state assertion confirms init reached the
		// kernlet before that.
		kernel.init();
		assertEquals(Kernlet.STATE_INITIALIZED, threadPool.getState());
		BeanContextServices services = (BeanContextServices) kernel;
		// In the BeanContextServices.getService arguments, threadPool is the child, the test is
		// the requestor, the pool name is the selector, and the kernlet cast to AbstractKernlet is
		// the revoked-service listener.
		com.obnefen.eas.threadpool.b corba = (com.obnefen.eas.threadpool.b) services.getService(threadPool, this, s.class,
				"DefaultCORBAThreadPool", (AbstractKernlet) threadPool);
		assertEquals(50, corba.getSize());
		// The pool served through the kernel is the same instance returned by the static name
		// lookup.
		assertSame(corba, com.obnefen.eas.threadpool.b.getPoolByName("DefaultCORBAThreadPool"));
	}

	public void testNodeWithoutClassnameIsRefused() throws Exception {
		server.put("kernlet.classname", DefaultKernel.class.getName());
		// A kernlets child that has only a description key and no kernlet.classname.
		server.node("kernlets").node("Broken").put("description", "no class");
		try {
			PreferencesBasedKernelLoader.load(server.absolutePath().substring(1));
			fail("a kernlet without kernlet.classname was loaded");
		} catch (KernletConfigurationException expected) {
			// The message must name the offending node; passing it as the assertion message shows
			// the actual text if the check fails.
			assertTrue(expected.getMessage(), expected.getMessage().indexOf("Broken") >= 0);
		}
	}

	public void testServerKernelIsRefusedWithoutLicence() throws Exception {
		// Selects a different kernel class, which load must refuse with a SecurityException whose
		// message mentions the licence.
		server.put("kernlet.classname", "com.obnefen.eas.server.EASKernel");
		try {
			PreferencesBasedKernelLoader.load(server.absolutePath().substring(1));
			fail("the server kernel booted without a licence");
		} catch (SecurityException expected) {
			assertTrue(expected.getMessage(), expected.getMessage().indexOf("licence") >= 0);
		}
	}
}
