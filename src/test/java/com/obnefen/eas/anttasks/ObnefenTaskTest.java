/*
 * Drives ObnefenTask as an Ant build would, against a throwaway domain directory whose bin/obnefen
 * launcher script is written by setUp. The script runs this JVM's java binary with the current
 * class path and install directory property, so nested commands run the code under test. One test
 * converts a jar and inspects the descriptor that is written into it. The other checks that parent
 * settings reach a nested task and that failonerror decides whether a failing command stops the
 * build.
 */
package com.obnefen.eas.anttasks;

import com.obnefen.eas.anttasks.archive.ArchiveConvertTask;
import com.obnefen.eas.anttasks.system.SystemStartTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import junit.framework.TestCase;

import org.apache.tools.ant.Project;

/**
 * Runs a nested archive convert through the domain's obnefen launcher, as a build file would.
 */
public class ObnefenTaskTest extends TestCase {

	private File dir;

	protected void setUp() throws Exception {
		// createTempFile reserves a unique name. Deleting that file frees the name, so it can be
		// created again as a directory.
		dir = File.createTempFile("antdomain", "");
		dir.delete();
		File bin = new File(dir, "bin");
		bin.mkdirs();
		// The launcher starts the command line with this JVM's class path, as bin/obnefen does
		// with a build of the repository.
		File launcher = new File(bin, "obnefen");
		PrintWriter w = new PrintWriter(new FileWriter(launcher));
		w.println("#!/bin/sh");
		// Paths are wrapped in single quotes so that spaces survive the shell, and "$@" passes
		// each task argument through unchanged.
		w.println("exec '" + new File(new File(System.getProperty("java.home"), "bin"), "java")
				+ "' -Dobnefen.install.dir='" + System.getProperty("obnefen.install.dir") + "' -cp '"
				+ System.getProperty("java.class.path") + "' com.obnefen.eas.cmdlinedrivers.Main \"$@\"");
		w.close();
		// Without the executable bit the script could not be launched as a command.
		launcher.setExecutable(true);
	}

	protected void tearDown() {
		// Files go before their directories because File.delete does nothing on a directory that
		// is not empty.
		new File(dir, "bin/obnefen").delete();
		new File(dir, "bin").delete();
		new File(dir, "hello.jar").delete();
		dir.delete();
	}

	public void testArchiveConvertWritesTheObnefenDescriptorIntoAWeblogicJar() throws Exception {
		File jar = new File(dir, "hello.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("META-INF/weblogic-ejb-jar.xml"));
		zip.write(("<weblogic-ejb-jar><weblogic-enterprise-bean><ejb-name>Hello</ejb-name>"
				+ "<jndi-name>ejb/Hello</jndi-name></weblogic-enterprise-bean></weblogic-ejb-jar>").getBytes("UTF-8"));
		zip.close();

		Project project = new Project();
		project.init();
		// Points the task at the directory laid out in setUp, the one holding bin/obnefen.
		project.setProperty("obnefen.domain.dir", dir.getPath());
		ObnefenTask obnefen = new ObnefenTask();
		obnefen.setProject(project);
		// The nested task comes from the parent's create method and still needs its own project
		// set.
		ArchiveConvertTask convert = obnefen.createArchiveConvert();
		convert.setProject(project);
		convert.setArchive(jar.getPath());
		obnefen.execute();

		ZipFile converted = new ZipFile(jar);
		ZipEntry conf = converted.getEntry("META-INF/obnefen-app-conf.xml");
		assertNotNull("no obnefen descriptor written", conf);
		InputStream in = converted.getInputStream(conf);
		String text = new String(in.readAllBytes(), "UTF-8");
		converted.close();
		// Using indexOf greater than 0, not 0 or more, also requires that the element is not at
		// the very start of the text.
		assertTrue(text, text.indexOf("<ejb-name>Hello</ejb-name>") > 0);
		assertTrue(text, text.indexOf("<jndi-name>ejb/Hello</jndi-name>") > 0);
	}

	public void testParentSettingsAreHandedDownAndFailonerrorFalseKeepsTheBuildGoing() throws Exception {
		Project project = new Project();
		project.init();
		project.setProperty("obnefen.domain.dir", dir.getPath());
		ObnefenTask obnefen = new ObnefenTask();
		obnefen.setProject(project);
		obnefen.setServer("s1");
		obnefen.setFailonerror(false);
		SystemStartTask start = obnefen.createSystemStart();
		start.setProject(project);
		// no system name: the nested command fails before the launcher runs
		obnefen.execute();
		// The server set on the parent after the nested task was created is found on the nested
		// task after execute, even though its command failed.
		assertEquals("s1", start.getServer());

		obnefen.setFailonerror(true);
		try {
			obnefen.execute();
			fail("a nested command without its system name must fail the build");
		} catch (org.apache.tools.ant.BuildException expected) {
			// The build error begins with the group and name of the nested command.
			assertTrue(expected.getMessage(), expected.getMessage().startsWith("obnefen system start: "));
		}
	}
}
