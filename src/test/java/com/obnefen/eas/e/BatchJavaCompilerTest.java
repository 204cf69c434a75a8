package com.obnefen.eas.e;

import com.obnefen.eas.api.metamodel.a.jb;
import com.obnefen.eas.api.metamodel.a.pb;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * The batch compiler of generated page servlets collects them and runs javac once per batch; a
 * page for another build folder first compiles the batch so far.
 */
public class BatchJavaCompilerTest extends TestCase {

	static File source(String className) throws IOException {
		File dir = File.createTempFile("batch", "");
		dir.delete();
		dir.mkdirs();
		FileWriter w = new FileWriter(new File(dir, className + ".java"));
		w.write("public class " + className + " {}");
		w.close();
		return dir;
	}

	public void testChangeOfBuildFolderCompilesTheBatchSoFarAndStartsTheNext() throws Exception {
		File first = source("First");
		File second = source("Second");
		pb app = new pb();
		app.setMetaModelFactory(new jb());
		BatchJavaCompiler compiler = new BatchJavaCompiler(app);

		compiler.javaCompile(app, "First", first, null);
		assertFalse(new File(first, "First.class").exists());
		compiler.javaCompile(app, "Second", second, null);
		assertTrue(new File(first, "First.class").exists());
		assertFalse(new File(second, "Second.class").exists());

		compiler.performCompile();
		assertTrue(new File(second, "Second.class").exists());
	}
}
