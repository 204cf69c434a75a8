/*
 * Drives AppClientAdministrator directly. Clients are registered simply by polling with
 * checkForNewMessages.
 */
package com.obnefen.eas.appclientadmin.server;

import com.obnefen.eas.api.clientcontainer.a;
import com.obnefen.eas.api.clientcontainer.d;

import junit.framework.TestCase;

/**
 * The server side of "client publish" and "client list": application clients poll for the
 * messages published to them and are listed while they poll.
 */
public class AppClientAdministratorTest extends TestCase {

	public void testPublishedMessageReachesItsClientOnce() throws Exception {
		AppClientAdministrator admin = new AppClientAdministrator();
		admin.checkForNewMessages("host-a", true);
		admin.checkForNewMessages("host-b", true);
		// The sleeps put registration, publication and the later polls apart in time.
		Thread.sleep(5);
		admin.publishMessage(new d(false, "Notice", "Server going down", new String[] { "host-a" }));
		Thread.sleep(5);

		// Only host-a is addressed, so host-b receives nothing. A second poll by host-a gets an
		// empty array because the message was already delivered.
		d[] received = admin.checkForNewMessages("host-a", false);
		assertEquals(1, received.length);
		assertEquals("Notice", received[0].getSubject());
		assertEquals(0, admin.checkForNewMessages("host-b", false).length);
		Thread.sleep(5);
		assertEquals(0, admin.checkForNewMessages("host-a", false).length);
	}

	public void testClientsAreListedByIdUntilDisconnected() {
		AppClientAdministrator admin = new AppClientAdministrator();
		admin.checkForNewMessages("zeta", false);
		admin.checkForNewMessages("alpha", true);

		a[] clients = admin.listClients();
		assertEquals(2, clients.length);
		// The list is ordered by id, so alpha comes before zeta although zeta polled first. A
		// false flag on the first poll still lists the client.
		assertEquals("alpha", clients[0].getId());
		assertEquals("zeta", clients[1].getId());

		admin.disconnectClient("alpha");
		clients = admin.listClients();
		assertEquals(1, clients.length);
		assertEquals("zeta", clients[0].getId());
	}
}
