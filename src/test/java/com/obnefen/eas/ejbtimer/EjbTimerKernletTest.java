/*
 * One kernlet is created and initialized for the whole class inside a bean context, which must
 * then offer its service. Every test registers a new proxy container named after the test, which
 * collects the ejbTimeout calls it receives. Identities are proxies that compare by identity, so
 * each test's timers sit under a key of their own. Tests create timers, poll the collected list
 * with waitFor, and check that expired or cancelled timers refuse further use.
 */
package com.obnefen.eas.ejbtimer;

import com.obnefen.eas.ejb.api.MOP;

import java.beans.beancontext.BeanContextServicesSupport;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.Timer;
import javax.ejb.TimerHandle;

import junit.framework.TestCase;

/**
 * The EJB timer kernlet keeps the timers of each container and delivers their timeouts to the
 * container registered under the container's name.
 */
public class EjbTimerKernletTest extends TestCase {

	/**
	 * Static, so setUp initializes the kernlet only on first use and every later test shares it.
	 */
	static EjbTimerKernlet kernlet;

	/** Timeouts delivered to the test container, as {id, timer}. */
	final List timeouts = Collections.synchronizedList(new ArrayList());

	MOP container;

	protected void setUp() throws Exception {
		if (kernlet == null) {
			BeanContextServicesSupport server = new BeanContextServicesSupport();
			kernlet = new EjbTimerKernlet();
			server.add(kernlet);
			kernlet.init();
			assertTrue(server.hasService(com.obnefen.eas.api.service.f.class));
		}
		// Only getContainerName and ejbTimeout are handled; every other method returns null. The
		// name includes the test name, so each test registers its own container.
		container = (MOP) Proxy.newProxyInstance(MOP.class.getClassLoader(), new Class[] { MOP.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("getContainerName"))
					return "container-" + getName();
				if (method.getName().equals("ejbTimeout"))
					timeouts.add(args);
				return null;
			}
		});
		kernlet.addEjbTimerServiceListener(container);
	}

	/**
	 * equals and hashCode follow object identity, so no two ids are equal and each one is a
	 * distinct key; every other method returns null.
	 */
	private com.obnefen.eas.ejb.api.b newId() {
		return (com.obnefen.eas.ejb.api.b) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class[] { com.obnefen.eas.ejb.api.b.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					if (method.getName().equals("equals"))
						return Boolean.valueOf(proxy == args[0]);
					if (method.getName().equals("hashCode"))
						return new Integer(System.identityHashCode(proxy));
					return null;
				}
			});
	}

	/**
	 * Polls every 10 ms up to 300 times, about three seconds, and returns without failing on
	 * timeout; callers assert the count afterwards.
	 */
	private void waitFor(int count) throws InterruptedException {
		for (int i = 0; i < 300 && timeouts.size() < count; i++)
			Thread.sleep(10);
	}

	public void testSingleTimerFiresOnceThenIsGone() throws Exception {
		com.obnefen.eas.ejb.api.b id = newId();
		// An interval of 0 makes a single-action timer, due 400 ms from now.
		Timer timer = kernlet.createTimer(container.getContainerName(), id, new Date(System.currentTimeMillis() + 400), 0, "info");

		assertEquals(1, kernlet.getTimers(container.getContainerName(), id).size());
		assertEquals("info", timer.getInfo());
		waitFor(1);
		// The extra wait gives a second delivery time to arrive, which would break the count of
		// one.
		Thread.sleep(100);
		assertEquals(1, timeouts.size());
		assertSame(id, ((Object[]) timeouts.get(0))[0]);
		assertSame(timer, ((Object[]) timeouts.get(0))[1]);
		assertTrue(kernlet.getTimers(container.getContainerName(), id).isEmpty());
		try {
			timer.getInfo();
			fail("expired timer still usable");
		} catch (NoSuchObjectLocalException expected) {
		}
	}

	public void testIntervalTimerRepeatsUntilCancelledThroughItsHandle() throws Exception {
		com.obnefen.eas.ejb.api.b id = newId();
		// First expiry after 10 ms and then every 30 ms, so three timeouts are due after about 70
		// ms.
		Timer timer = kernlet.createTimer(container.getContainerName(), id, new Date(System.currentTimeMillis() + 10), 30, null);
		TimerHandle handle = timer.getHandle();

		waitFor(3);
		assertTrue(timeouts.size() >= 3);
		assertSame(timer, handle.getTimer());
		handle.getTimer().cancel();
		int delivered = timeouts.size();
		// 150 ms is five intervals, so any delivery after cancel would change the count.
		Thread.sleep(150);
		assertEquals(delivered, timeouts.size());
		try {
			handle.getTimer();
			fail("handle of a cancelled timer still resolves");
		} catch (NoSuchObjectLocalException expected) {
		}
	}
}
