/*
 * Sets up, once for the class, a temporary domain whose server1 has a jgroups.conf bound to
 * loopback. It also sets the system properties that select the ORB over which the buses export
 * services. The test starts two buses in this one JVM and joins both to group web. It waits on the
 * Joins listener and on polls, since membership and member info reach each side asynchronously.
 * tearDown leaves every group on whichever buses are still set, and the 20-second waits sit inside
 * the 60-second test timeout.
 */
package com.obnefen.eas.serverbus.javagroups;

import com.obnefen.eas.api.a.StateContext;
import com.obnefen.eas.api.serverbus.ClusterGroup;
import com.obnefen.eas.api.serverbus.ClusterGroupListener;
import com.obnefen.eas.api.serverbus.ClusterMemberInfo;
import com.obnefen.eas.api.serverbus.ClusterServiceDescriptor;
import com.obnefen.eas.api.serverbus.ServerBusService;

import java.io.File;
import java.io.FileWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Two servers of one domain join the same cluster group over jgroups on
 * loopback, set up from the server's config/jgroups.conf: each learns of the
 * other through the member info the group replicates, calls the services
 * the other publishes, and learns of its leaving.
 */
public class JavaGroupsServerBusTest {

	private JavaGroupsServerBus bus1;

	private JavaGroupsServerBus bus2;

	@BeforeClass
	public static void setUpDomain() throws Exception {
		// A new folder for each run, named after the current time.
		File domain = new File(System.getProperty("java.io.tmpdir"), "serverbustest-" + System.currentTimeMillis());
		File config = new File(domain, "servers/server1/config");
		config.mkdirs();
		// These properties point the buses at this folder and at server1, whose config folder
		// holds the file written next.
		System.setProperty("obnefen.domain.dir", domain.getPath());
		System.setProperty("obnefen.server.name", "server1");
		// one protocol per line, a continued line starting with a space
		FileWriter out = new FileWriter(new File(config, "jgroups.conf"));
		// TCPPING looks for members on port 7850 and the next ports in its range, and waits for
		// two initial members, matching the two buses. TCP binds from start_port 7850 upward.
		out.write("TCP(bind_addr=127.0.0.1;start_port=7850;loopback=true):\n"
				+ "TCPPING(initial_hosts=127.0.0.1[7850];port_range=3;timeout=2000;\n"
				+ " num_initial_members=2):\n"
				+ "VERIFY_SUSPECT(timeout=1500):\n"
				+ "pbcast.NAKACK(gc_lag=100;retransmit_timeout=600,1200,2400):\n"
				+ "pbcast.STABLE(desired_avg_gossip=20000):\n"
				+ "pbcast.GMS(join_timeout=3000;join_retry_timeout=2000;shun=false;print_local_addr=false):\n"
				+ "pbcast.STATE_TRANSFER");
		out.close();
		// published services are exported over the server's ORB
		System.setProperty("obnefen.local.host", "127.0.0.1");
		System.setProperty("org.omg.CORBA.ORBClass", "dk.allavan.corba.core.ORB");
		System.setProperty("org.omg.CORBA.ORBSingletonClass", "dk.allavan.corba.core.SingletonORB");
		System.setProperty("javax.rmi.CORBA.UtilClass", "com.obnefen.rmi.impl.UtilImpl");
		System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", "com.obnefen.rmi.impl.PortableRemoteObjectImpl");
		System.setProperty("javax.rmi.CORBA.StubClass", "com.obnefen.rmi.impl.StubImpl");
	}

	public interface Greeter extends ServerBusService {
		String greet(String name) throws RemoteException;
	}

	/**
	 * Its server name is server1, which is the name the second member asks for when it discovers
	 * the service.
	 */
	public static class GreeterImpl implements Greeter {
		public String getServerName() {
			return "server1";
		}

		public String greet(String name) {
			return "hello " + name;
		}
	}

	@After
	public void tearDown() {
		// bus2 is left first. The test may already have left it itself and set it to null.
		if (bus2 != null) bus2.leaveAll();
		if (bus1 != null) bus1.leaveAll();
	}

	/**
	 * Records the server names reported as joined or left. Both lists are guarded by the
	 * listener's lock, and each report wakes the threads waiting in await.
	 */
	static class Joins implements ClusterGroupListener {
		List names = new ArrayList();

		List left = new ArrayList();

		public synchronized void membersJoined(ClusterMemberInfo[] members) {
			for (int i = 0; i < members.length; i++) {
				names.add(members[i].getServerName());
			}
			notifyAll();
		}

		public synchronized void membersLeft(ClusterMemberInfo[] members) {
			for (int i = 0; i < members.length; i++) {
				// Entries of a left report may be null, and those are skipped.
				if (members[i] != null)
					left.add(members[i].getServerName());
			}
			notifyAll();
		}

		/**
		 * Waits in slices of at most 200 ms until the name is in the list or the time is up, then
		 * says whether the name arrived. The loop also copes with wakeups that bring no change.
		 */
		synchronized boolean await(List list, String name, long millis) throws InterruptedException {
			long end = System.currentTimeMillis() + millis;
			while (!list.contains(name) && System.currentTimeMillis() < end) {
				wait(200);
			}
			return list.contains(name);
		}
	}

	@Test(timeout = 60000)
	public void testMembersOfAClusterGroupShareTheirServices() throws Exception {
		bus1 = new JavaGroupsServerBus("test", "server1", "node1", StateContext.getState());
		bus2 = new JavaGroupsServerBus("test", "server2", "node1", StateContext.getState());

		Joins joins1 = new Joins();
		ClusterGroup group1 = bus1.joinClusterGroup("web", joins1);
		ClusterGroup group2 = bus2.joinClusterGroup("web", new Joins());

		// The first member learns of the second through its listener. The second member's own list
		// is polled instead, until it shows both members.
		assertTrue(joins1.await(joins1.names, "server2", 20000));
		long end = System.currentTimeMillis() + 20000;
		while (group2.getMembers().length < 2 && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		List seen = new ArrayList();
		ClusterMemberInfo[] members = group2.getMembers();
		for (int i = 0; i < members.length; i++) {
			seen.add(members[i].getServerName());
			// Each member info carries the cluster name of the group it was joined under.
			assertEquals("web", members[i].getClusterName());
		}
		assertTrue(seen.toString(), seen.contains("server1") && seen.contains("server2"));
		assertEquals("test", group1.getDomainName());

		// a service published by one member is found and called by the other
		ClusterServiceDescriptor published = group1.createServiceDescriptor();
		group1.publishService(new GreeterImpl(), published);
		ClusterServiceDescriptor wanted = group2.createServiceDescriptor();
		wanted.setServerName("server1");
		Greeter greeter = null;
		end = System.currentTimeMillis() + 20000;
		// The published descriptor reaches the other member some time later, so discovery is
		// retried every 200 ms until a stub comes back or 20 seconds pass.
		while (greeter == null && System.currentTimeMillis() < end) {
			greeter = (Greeter) group2.discoverService(Greeter.class, wanted);
			Thread.sleep(200);
		}
		assertEquals("hello server2", greeter.greet("server2"));

		// a server that leaves is reported to the others
		bus2.leaveAll();
		// Cleared so that tearDown does not leave it a second time.
		bus2 = null;
		assertTrue(joins1.await(joins1.left, "server2", 20000));
		// Once the leave is reported, group1 lists only its own member.
		assertEquals(1, group1.getMembers().length);
	}
}
