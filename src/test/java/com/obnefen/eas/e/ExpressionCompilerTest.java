/*
 * Each test passes EL text to the compiler and wraps the returned Java expression in a generated
 * class E with a static eval method that takes a VariableResolver. That class is compiled with the
 * system Java compiler against the test class path, loaded in a fresh class loader, and eval is
 * called with a resolver over the fixed vars map. This shows the EL rules as values at run time,
 * such as string coercion in arithmetic and comparisons with missing variables. compile returns
 * null for text with no expression.
 */
package com.obnefen.eas.e;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.el.VariableResolver;
import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import junit.framework.TestCase;

/**
 * The EL compiler turns text with ${...} expressions into Java source; compiled against the JSP
 * run-time helpers, that source computes the values the expression language defines.
 */
public class ExpressionCompilerTest extends TestCase {

	/**
	 * Variables the generated code resolves by name: a map bean, a numeric string, a two-element
	 * list and an empty string.
	 */
	static final Map vars = new HashMap();

	static {
		Map bean = new HashMap();
		bean.put("name", "duke");
		vars.put("user", bean);
		vars.put("n", "41");
		vars.put("list", java.util.Arrays.asList(new String[] { "a", "b" }));
		vars.put("blank", "");
	}

	/**
	 * Compiles the Java expression made for el and evaluates it with the variables above.
	 */
	Object eval(String el) throws Exception {
		String java = ExpressionCompiler.compile(el, new HashMap(), null, Object.class, false, true, "test.jsp", 1);
		assertNotNull(el, java);
		File dir = File.createTempFile("elc", "");
		dir.delete();
		dir.mkdirs();
		File src = new File(dir, "E.java");
		FileWriter w = new FileWriter(src);
		// The expression goes into a method whose only parameter is named variableResolver and
		// which may throw ELException, with the EL and servlet helper packages imported.
		w.write("import javax.servlet.jsp.el.*; import com.obnefen.eas.servlet.*;\n"
				+ "public class E { public static Object eval(VariableResolver variableResolver) throws ELException {\n"
				+ " return " + java + ";\n}}\n");
		w.close();
		JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
		int rc = javac.run(null, null, null, new String[] { "-nowarn", "-cp", System.getProperty("java.class.path"), "-d",
				dir.getPath(), src.getPath() });
		// On failure the message shows the Java that did not compile; javac writes its errors to
		// standard error.
		assertEquals(java, 0, rc);
		// A new loader for each call, with the test's loader as parent so the helper classes
		// resolve, lets every call define its own class named E.
		ClassLoader cl = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
		VariableResolver resolver = new VariableResolver() {
			public Object resolveVariable(String name) {
				return vars.get(name);
			}
		};
		return cl.loadClass("E").getMethod("eval", new Class[] { VariableResolver.class }).invoke(null, new Object[] { resolver });
	}

	public void testCompilesExpressionsAndLeavesPlainText() throws Exception {
		assertEquals("Hello duke!", eval("Hello ${user.name}!"));
		assertNull(ExpressionCompiler.compile("no expression here", new HashMap(), null, String.class, false, false, "t", 1));
	}

	public void testArithmeticAndComparisonRules() throws Exception {
		// n is the string "41" coerced to a number, so n + 1 is the Long 42; div gives a Double, 7
		// div 2 being 3.5, while mod on integers gives a Long.
		assertEquals(new Long(42), eval("${n + 1}"));
		assertEquals(new Double(3.5), eval("${7 div 2}"));
		assertEquals(new Long(1), eval("${7 mod 3}"));
		assertEquals(Boolean.TRUE, eval("${n == 41 and n gt 40}"));
		// missing resolves to null, and a relational comparison with a null operand is false.
		assertEquals(Boolean.FALSE, eval("${missing < 1}"));
	}

	public void testEmptyBracketAndChoice() throws Exception {
		// empty is true for the empty string and false for a list with elements.
		assertEquals(Boolean.TRUE, eval("${empty blank && !empty list}"));
		assertEquals("duke", eval("${user['name']}"));
		assertEquals("no", eval("${empty list ? 'yes' : 'no'}"));
	}
}
