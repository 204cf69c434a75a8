/*
 * Runs MessagePoller in two setups: against an administrator in the same VM through LocalStrategy,
 * and against a ClientAdminProxy whose name cannot be reached. The listener records each subject
 * it receives in subjects, so the tests can see which messages were passed on.
 */
package com.obnefen.eas.client;

import com.obnefen.eas.api.clientcontainer.MessageEvent;
import com.obnefen.eas.api.clientcontainer.ObnefenAppClientMessageListener;
import com.obnefen.eas.api.clientcontainer.d;
import com.obnefen.eas.appclientadmin.server.AppClientAdministrator;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

/**
 * The client container polls the server for messages and hands them to the listeners of the
 * application client; system messages are handled by the container itself.
 */
public class MessagePollerTest extends TestCase {

	final List subjects = new ArrayList();

	final ObnefenAppClientMessageListener listener = new ObnefenAppClientMessageListener() {
		public void newMessage(MessageEvent event) {
			subjects.add(event.getSubject());
		}
	};

	/** Reaches the administrator in this VM, as k reaches it through the naming service. */
	static class LocalStrategy implements ConnectionStrategy {
		final AppClientAdministrator admin;
		f manager;

		LocalStrategy(AppClientAdministrator admin) {
			this.admin = admin;
		}

		public void setConnectionManager(f manager) {
			this.manager = manager;
		}

		public void disconnectClient(String appClientName) {
			admin.disconnectClient(appClientName);
		}

		public d[] checkForNewMessages(String appClientName, boolean clientIsActive) {
			return admin.checkForNewMessages(appClientName, clientIsActive);
		}
	}

	public void testPublishedMessagesReachTheListeners() throws Exception {
		AppClientAdministrator admin = new AppClientAdministrator();
		MessagePoller poller = new MessagePoller(new LocalStrategy(admin), 5);
		try {
			poller.registerListener(listener);
			admin.publishMessage(new d(false, "Hello", "to all", new String[0]));
			// The second message is flagged true and has RESTART_CLIENT as its subject with no
			// body. It never reaches the listener; instead the poll sets
			// DefaultClientContainer.appClientAdminExitValue to 3.
			admin.publishMessage(new d(true, "RESTART_CLIENT", null, new String[0]));
			Thread.sleep(5);

			// A single direct poll handles both published messages.
			poller.getMessages();

			assertEquals(1, subjects.size());
			assertEquals("Hello", subjects.get(0));
			assertEquals(3, DefaultClientContainer.appClientAdminExitValue);
		} finally {
			// The exit value is static, so it is reset in finally whatever the outcome, and later
			// tests are not affected.
			DefaultClientContainer.appClientAdminExitValue = 0;
			poller.stopPolling();
		}
	}

	public void testUnreachableServerIsReportedOnce() throws Exception {
		MessagePoller poller = new MessagePoller(new ClientAdminProxy("com/obnefen/AppClientAdmin"), 5);
		try {
			poller.registerListener(listener);

			// Two failed polls give only one SERVER_UNAVAILABLE event: the first failure is
			// reported and the repeat is not.
			poller.getMessages();
			poller.getMessages();

			assertEquals(1, subjects.size());
			assertEquals("SERVER_UNAVAILABLE", subjects.get(0));
			assertFalse(poller.isServerCurrentlyAvailable());
		} finally {
			poller.stopPolling();
		}
	}
}
