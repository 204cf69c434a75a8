/*
 * Starts a server bus kernlet and a replica space kernlet inside a hand-built bean context that
 * stands for server1. A second bus, server2, then joins the same cluster group and looks up the
 * published replica space by server and container name. A value put through that lookup must be
 * readable there and in the kernlet's own replica space. setUpDomain runs once before the tests.
 * It prepares a fresh temporary domain, a loopback group configuration, and system properties that
 * select the ORB and RMI implementation classes.
 */
package com.obnefen.eas.cluster.replication;

import com.obnefen.eas.api.a.StateContext;
import com.obnefen.eas.api.b.q;
import com.obnefen.eas.api.container.ServerSideContainer;
import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.service.s;
import com.obnefen.eas.serverbus.javagroups.JavaGroupsServerBus;
import com.obnefen.eas.serverbus.kernlet.ServerBusKernlet;
import com.obnefen.kernlet.AbstractKernlet;

import java.beans.beancontext.BeanContextServiceProvider;
import java.beans.beancontext.BeanContextServices;
import java.beans.beancontext.BeanContextServicesSupport;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The replica space of a clustered system container is published on the
 * server bus: another server of the cluster finds it there by server and
 * container name and keeps its bindings in it.
 */
public class ReplicaSpaceKernletTest {

	@BeforeClass
	public static void setUpDomain() throws Exception {
		// The time stamp in the name gives each run its own domain directory.
		File domain = new File(System.getProperty("java.io.tmpdir"), "replicatest-" + System.currentTimeMillis());
		File config = new File(domain, "servers/server1/config");
		config.mkdirs();
		System.setProperty("obnefen.domain.dir", domain.getPath());
		System.setProperty("obnefen.domain.name", "test");
		System.setProperty("obnefen.server.name", "server1");
		FileWriter out = new FileWriter(new File(config, "jgroups.conf"));
		out.write("TCP(bind_addr=127.0.0.1;start_port=7880;loopback=true):"
				+ "TCPPING(initial_hosts=127.0.0.1[7880];port_range=3;timeout=2000;num_initial_members=2):"
				+ "VERIFY_SUSPECT(timeout=1500):pbcast.NAKACK(gc_lag=100;retransmit_timeout=600,1200,2400):"
				+ "pbcast.STABLE(desired_avg_gossip=20000):"
				+ "pbcast.GMS(join_timeout=3000;join_retry_timeout=2000;shun=false;print_local_addr=false):"
				+ "pbcast.STATE_TRANSFER");
		out.close();
		System.setProperty("obnefen.local.host", "127.0.0.1");
		// These are the standard org.omg.CORBA and javax.rmi.CORBA property names that choose the
		// implementation classes used in this VM.
		System.setProperty("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
		System.setProperty("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
		System.setProperty("javax.rmi.CORBA.UtilClass", "com.obnefen.rmi.impl.UtilImpl");
		System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "com.obnefen.rmi.impl.PortableRemoteObjectImpl");
		System.setProperty("javax.rmi.CORBA.StubClass", "com.obnefen.rmi.impl.StubImpl");
	}

	/** The clustered system container "shop" of server1. */
	static class SystemContainer extends AbstractKernlet implements ServerSideContainer {
		/**
		 * Defaults to shop, the group name that the second bus joins below.
		 */
		String containerName = "shop";

		public void setContainerName(String containerName) {
			this.containerName = containerName;
		}

		public String getContainerName() {
			return containerName;
		}

		public void configure(com.obnefen.eas.util.prefs.b preferences) {
		}
	}

	/**
	 * Hands the same object to every requestor. There are no selectors and release does nothing.
	 */
	static class Services implements BeanContextServiceProvider {
		Object service;

		Services(Object service) {
			this.service = service;
		}

		public Object getService(BeanContextServices bcs, Object requestor, Class serviceClass, Object selector) {
			return service;
		}

		public void releaseService(BeanContextServices bcs, Object requestor, Object service) {
		}

		public Iterator getCurrentServiceSelectors(BeanContextServices bcs, Class serviceClass) {
			return new ArrayList().iterator();
		}
	}

	/**
	 * The one-minute limit covers the whole test, including the join and the lookup loop.
	 */
	@Test(timeout = 60000)
	public void testOtherServerKeepsBindingsInThePublishedReplicaSpace() throws Exception {
		BeanContextServicesSupport server = new BeanContextServicesSupport();
		// The service is registered on the server context before any kernlet is added or started.
		server.addService(s.class, new Services(new com.obnefen.util.i(2, "DefaultThreadPool")));
		ServerBusKernlet serverBus = new ServerBusKernlet();
		server.add(serverBus);
		serverBus.init();
		serverBus.start();
		SystemContainer container = new SystemContainer();
		server.add(container);
		ReplicaSpaceKernlet kernlet = new ReplicaSpaceKernlet();
		// Order of setup: the bus is started first, then the container is added to the server, and
		// the replica kernlet is added to the container and started.
		container.add(kernlet);
		kernlet.init();
		kernlet.start();

		// A second bus in the same VM plays server2 of the domain named test.
		JavaGroupsServerBus other = new JavaGroupsServerBus("test", "server2", "node1", StateContext.getState());
		try {
			ClusterGroup group = other.joinClusterGroup("shop", null);
			q space = null;
			long end = System.currentTimeMillis() + 20000;
			// Retries every 200 ms for up to 20 seconds. If the space never appears it stays null,
			// and the put below throws.
			while (space == null && System.currentTimeMillis() < end) {
				space = a.getReplicaSpace(group, "server1", "shop");
				Thread.sleep(200);
			}
			space.put("session-1", "cart with 3 items", 60000);
			assertEquals("cart with 3 items", space.get("session-1"));
			// Reading through kernlet.replicaSpace shows that the put from server2 landed in the
			// space held by server1's kernlet.
			assertEquals("cart with 3 items", kernlet.replicaSpace.get("session-1"));
		}
		finally {
			// Cleanup runs in reverse: the second bus leaves its groups, then the replica kernlet
			// stops, then the bus.
			other.leaveAll();
			kernlet.stop();
			serverBus.stop();
		}
	}
}
