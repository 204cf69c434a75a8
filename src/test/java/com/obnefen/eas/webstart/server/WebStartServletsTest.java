/*
 * Mounts an application "cl" on a fresh server for each test, with WebServiceServlet at
 * /webservice and JarFileServlet at /clientcontainer; setUp starts the server and tearDown stops
 * it. One test asks the web service for the client container URL and the file listing, then
 * downloads a listed file and compares it with the file on disk. The other test checks that a file
 * name climbing out of the install folder gets a 404.
 */
package com.obnefen.eas.webstart.server;

import com.obnefen.eas.util.Util;
import com.obnefen.eas.web.container.EasWebApplication;
import com.obnefen.eas.web.container.ReflectiveWebContainerTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;

import junit.framework.TestCase;

/**
 * The client launcher's download application: the web service servlet names the files and URLs
 * of the client container, and the jar file servlet hands out those files from the install
 * folder.
 */
public class WebStartServletsTest extends TestCase {

	ReflectiveWebContainerTest.Server server;

	protected void setUp() throws Exception {
		server = new ReflectiveWebContainerTest.Server();
		EasWebApplication app = server.newApplication("cl");
		ReflectiveWebContainerTest.Server.addServlet(app, "webservice", WebServiceServlet.class, "/webservice");
		ReflectiveWebContainerTest.Server.addServlet(app, "jarfiles", JarFileServlet.class, "/clientcontainer");
		server.container.addWebApplication(app);
		server.start();
	}

	protected void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * The body starts four characters after the first blank line (CRLF CRLF). With no blank line,
	 * indexOf gives -1, so the text from index 3 onward is returned.
	 */
	static String body(String response) {
		return response.substring(response.indexOf("\r\n\r\n") + 4);
	}

	public void testLauncherFindsAndDownloadsTheClientContainerFiles() throws Exception {
		File properties = new File(System.getProperty("obnefen.install.dir"), "config/default.properties");
		String r = server.get("/cl/webservice?command=getClientContainerUrl&port=8080");
		assertEquals("http://" + Util.getLocalHost() + ":8080/cl/clientcontainer/\n", body(r));
		File clientConfig = new File(Util.getDomainDir(), "client-config");
		clientConfig.mkdir();
		FileWriter w = new FileWriter(new File(clientConfig, "client.xml"));
		w.write("<client/>");
		w.close();
		r = server.get("/cl/webservice?command=getClientContainerFiles");
		// The leading newline lets every entry, the first one included, be found by searching for
		// a newline followed by the path.
		String listing = "\n" + body(r);
		int line = listing.indexOf("\nconfig/default.properties,");
		assertTrue(listing, line != -1);
		// A listing line ends in a comma and the file size, so the default.properties line must
		// end in its length on disk.
		assertTrue(listing, listing.substring(line, listing.indexOf('\n', line + 1)).endsWith("," + properties.length()));
		assertTrue(listing, listing.indexOf("\nclient-config/client.xml,") != -1);

		r = server.get("/cl/clientcontainer?file=config/default.properties");
		assertTrue(r, r.startsWith("HTTP/1.1 200 OK\r\n"));
		byte[] expected = new byte[(int) properties.length()];
		FileInputStream in = new FileInputStream(properties);
		in.read(expected);
		in.close();
		// Decoding the file as ISO-8859-1 maps each byte to one char, so the comparison covers
		// every byte of the file.
		assertEquals(new String(expected, "ISO-8859-1"), body(r));
	}

	public void testFileNamesLeavingTheInstallFolderAreRefused() throws Exception {
		// From config, the first .. leads back to the install folder and the second leads above
		// it, so the request must be refused.
		String r = server.get("/cl/clientcontainer?file=config/../../install/config/default.properties");
		assertTrue(r, r.startsWith("HTTP/1.1 404 "));
	}
}
