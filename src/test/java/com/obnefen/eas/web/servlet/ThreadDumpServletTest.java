/*
 * Starts an in-process server whose "admin" application maps ThreadDumpServlet to /threads,
 * fetches the page and checks for a plain-text 200 reply that names the test's own thread. The
 * server is stopped in a finally block, so a failed check still frees it.
 */
package com.obnefen.eas.web.servlet;

import com.obnefen.eas.web.container.EasWebApplication;
import com.obnefen.eas.web.container.ReflectiveWebContainerTest;

import junit.framework.TestCase;

/**
 * The thread dump page of a web application lists the live threads of the server with their
 * stacks.
 */
public class ThreadDumpServletTest extends TestCase {

	public void testPageListsTheThreadsOfTheServer() throws Exception {
		ReflectiveWebContainerTest.Server server = new ReflectiveWebContainerTest.Server();
		EasWebApplication app = server.newApplication("admin");
		ReflectiveWebContainerTest.Server.addServlet(app, "threads", ThreadDumpServlet.class, "/threads");
		server.container.addWebApplication(app);
		server.start();
		try {
			String r = server.get("/admin/threads");
			assertTrue(r, r.startsWith("HTTP/1.1 200 OK\r\n"));
			assertTrue(r, r.indexOf("Content-Type: text/plain") != -1);
			assertTrue(r, r.indexOf("\"" + Thread.currentThread().getName() + "\"") != -1);
			// The dump must include the thread that is serving the request, so the servlet's own
			// doGet frame shows up in it.
			assertTrue(r, r.indexOf("com.obnefen.eas.web.servlet.ThreadDumpServlet.doGet(") != -1);
		}
		finally {
			server.stop();
		}
	}
}
