/*
 * Runs the command-line entry class in a child JVM built from the current Java home, class path
 * and install-folder system property, and keeps its exit status, standard output and standard
 * error in fields. Each test calls run first and checks status, out and err only after it returns.
 * run drains both output pipes on their own threads and joins them before waiting for the exit.
 */
package com.obnefen.eas.cmdlinedrivers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * Starts the obnefen command line in its own JVM, as bin/obnefen does, and reads what it prints
 * and the status it exits with.
 */
public class MainTest extends TestCase {

	/**
	 * Exit code of the last child run, set only after both reader threads have finished.
	 */
	private int status;

	private String out;

	private String err;

	/**
	 * The child's standard input is closed at once, so a child that reads it sees end of input
	 * instead of waiting. Both streams are read at the same time because a child that fills one
	 * pipe while the parent waits on the other would stall. Joining each reader makes the buffers
	 * complete before they are turned into strings with the platform charset.
	 */
	private void run(String[] args) throws Exception {
		List cmd = new ArrayList();
		cmd.add(new File(new File(System.getProperty("java.home"), "bin"), "java").getPath());
		cmd.add("-Dobnefen.install.dir=" + System.getProperty("obnefen.install.dir"));
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(Main.class.getName());
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).start();
		p.getOutputStream().close();
		ByteArrayOutputStream errBuf = new ByteArrayOutputStream();
		Thread errReader = copy(p.getErrorStream(), errBuf);
		ByteArrayOutputStream outBuf = new ByteArrayOutputStream();
		copy(p.getInputStream(), outBuf).join();
		errReader.join();
		status = p.waitFor();
		out = outBuf.toString();
		err = errBuf.toString();
	}

	private static Thread copy(final InputStream in, final ByteArrayOutputStream to) {
		Thread t = new Thread() {
			public void run() {
				try {
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						to.write(buf, 0, n);
					}
				} catch (Exception e) {
					// A read failure ends only this reader thread; run's join still returns, and
					// the test sees whatever was copied before the failure.
					throw new RuntimeException(e);
				}
			}
		};
		t.start();
		return t;
	}

	public void testNoArgumentsPrintsTheCommandGroupsSorted() throws Exception {
		run(new String[0]);
		assertEquals(err, 0, status);
		int archive = out.indexOf("\n   archive\n");
		int server = out.indexOf("\n   server\n");
		int threadpool = out.indexOf("\n   threadpool\n");
		// archive > 0 also rules out -1, so all three group names must appear, each alone on an
		// indented line, in alphabetical order.
		assertTrue(out, archive > 0 && archive < server && server < threadpool);
		assertTrue(out, out.indexOf("See \"obnefen <command> -help\"") > 0);
	}

	public void testUnknownGroupIsRefusedWithUsage() throws Exception {
		run(new String[] { "nosuchgroup" });
		assertEquals(1, status);
		assertTrue(err, err.indexOf("nosuchgroup") >= 0);
		assertTrue(out, out.indexOf("\n   server\n") > 0);
	}

	public void testServerHelpListsItsSubcommands() throws Exception {
		run(new String[] { "server", "-help" });
		assertEquals(err, 0, status);
		assertTrue(out, out.indexOf("\n  start [") > 0);
		assertTrue(out, out.indexOf("\n  stop [") > 0);
		assertTrue(out, out.indexOf("0 errors") > 0);
	}
}
