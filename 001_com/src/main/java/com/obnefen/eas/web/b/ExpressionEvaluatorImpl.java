/*
 * Evaluates JSP EL expressions by turning each one into Java source for an Expression subclass,
 * compiling it with javac and loading the result. parseExpression does the generation, compilation
 * and loading in a temporary directory whose files are removed afterwards. evaluate goes through
 * getExpression, which reuses compiled expressions from a static cache shared by all instances and
 * keyed by ExpressionKey. The page context supplies the application whose class path is used for
 * compiling and whose class loader is the parent for loading.
 */
package com.obnefen.eas.web.b;

import com.obnefen.eas.api.l.D;
import com.obnefen.eas.e.JspCompiler;
import com.obnefen.util.k;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.Expression;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.FunctionMapper;
import javax.servlet.jsp.el.VariableResolver;

public class ExpressionEvaluatorImpl extends ExpressionEvaluator {
	d pageContext;

	private static com.obnefen.util.a.a expressionCache = new com.obnefen.util.a.b(500, 0L);

	ExpressionEvaluatorImpl(d pageContext) {
		this.pageContext = pageContext;
	}

	/**
	 * Parses an EL expression String and returns an object that implements the
	 * Expression interface.
	 */
	public Expression parseExpression(String expression, Class expectedType, FunctionMapper fMapper) throws ELException {
		String className = "ExpressionImpl";
		StringBuffer code = new StringBuffer();

		// A null result ends parsing here with a null return, and nothing is compiled.
		String js = com.obnefen.eas.e.ExpressionCompiler.compile(expression, fMapper, null, expectedType, false, true, "<expression>", 1);

		if (js == null) {
			return null;
		}

		// The generated class returns the compiled Java expression from evaluate; the imports let
		// that expression refer to EL and servlet types by simple name.
		code.append("import javax.servlet.jsp.el.Expression;\n");
		code.append("import javax.servlet.jsp.el.ELException;\n");
		code.append("import javax.servlet.jsp.el.VariableResolver;\n");
		code.append("import com.obnefen.eas.servlet.*;\n\n");
		code.append("public class ");
		code.append(className);
		code.append(" extends Expression {\n");
		code.append("    public Object evaluate(VariableResolver variableResolver)");
		code.append(" throws ELException {\n");
		code.append("        return ");
		code.append(js);
		code.append(";\n    }\n}");

		String ct = code.toString();

		File dir = null;
		File jf = null;
		File cf = null;

		try {
			dir = k.createTempDir(".compiledEL", "");
			jf = new File(dir, className + ".java");
			cf = new File(dir, className + ".class");

			OutputStream fos = new FileOutputStream(jf);
			fos.write(ct.getBytes());
			fos.close();

			String path = dir.getPath();
			String cp = path + File.pathSeparator + JspCompiler.getClassPath(pageContext.application);
			String ep = System.getProperty("java.ext.dirs");

			D cmd = (D) com.obnefen.eas.api.l.a.ToolCommandRegistry.getToolCommand("com.obnefen.eas.api.tools.JavacCommand");

			cmd.setClassPath(cp);
			cmd.setDestDir(path);
			cmd.setExtDir(ep);
			cmd.setSourcePath(path);

			cmd.setSourceFiles(new String[] { jf.getPath() });
			cmd.execute();

			// The page's application loader is the parent so the generated code can see the
			// imported javax.servlet.jsp.el and com.obnefen.eas.servlet classes.
			ClassLoader parent = pageContext.application.getClassLoader();
			// A fresh loader for each call keeps every generated class apart, although all are
			// named ExpressionImpl; a shared loader would keep returning the first one it loaded.
			URLClassLoader ucl = new URLClassLoader(new URL[] { dir.toURL() }, parent);
			Class ecls = Class.forName(className, true, ucl);

			return (Expression) ecls.newInstance();
		} catch (Exception ex) {
			// Any failure while writing, compiling, loading or instantiating is wrapped in an
			// ELException that quotes the expression.
			throw new ELException("Cannot compile expression \"" + expression + "\"", ex);
		} finally {
			// The files are deleted before the directory, because File.delete does not remove a
			// directory that still has entries.
			if (jf != null)
				jf.delete();
			if (cf != null)
				cf.delete();
			if (dir != null)
				dir.delete();
		}
	}

	/**
	 * Evaluates an expression. This method uses a small cache of expressions for
	 * performance.
	 */
	public Object evaluate(String expression, Class expectedType, VariableResolver vResolver,
			FunctionMapper fMapper) throws ELException {
		// Get expression for the given expression
		Expression expr = getExpression(expression, expectedType, fMapper);

		// Evaluate expression
		return expr.evaluate(vResolver);
	}

	/**
	 * Find the Expression object for the given expression string.
	 */
	private Expression getExpression(String expression, Class expectedType, FunctionMapper fMapper)
			throws ELException {
		Expression expr;
		ExpressionKey key = new ExpressionKey(expression, expectedType, fMapper);

		// Check to see if expression is in our cache.
		expr = (Expression) expressionCache.lookup(key);

		// On a miss the expression is parsed and the result cached, so repeated evaluation with
		// the same text, type and mapper reuses the compiled class while it stays cached.
		if (expr == null) {
			// Parse expression
			expr = parseExpression(expression, expectedType, fMapper);

			// Add expression to cache
			expressionCache.put(key, expr);
		}

		return expr;
	}

	/**
	 * Key for the expression cache.
	 */
	static class ExpressionKey {
		private final String expression;
		private final Class expectedType;
		private final FunctionMapper functionMapper;

		ExpressionKey(String expression, Class expectedType, FunctionMapper fMapper) {
			this.expression = expression;
			this.expectedType = expectedType;
			functionMapper = fMapper;
		}

		/**
		 * Adds the hashes of the fields that are set; a null expected type or mapper adds nothing,
		 * while expression must not be null.
		 */
		public int hashCode() {
			int hash = expression.hashCode();
			if (expectedType != null)
				hash += expectedType.hashCode();

			if (functionMapper != null)
				hash += functionMapper.hashCode();

			return hash;
		}

		/**
		 * Each field matches when both are the same reference or equal. For example, "${a}" with
		 * Integer.class and the same mapper object matches, while the same text with String.class
		 * does not and is compiled separately.
		 */
		public boolean equals(Object o) {
			ExpressionKey key = (ExpressionKey) o;

			return (expression == key.expression || expression.equals(key.expression))
					&& (expectedType == key.expectedType || expectedType != null && expectedType.equals(key.expectedType))
					&& (functionMapper == key.functionMapper || functionMapper != null
					&& functionMapper.equals(key.functionMapper));
		}
	}

	public static String toUpperCase(String s) {
		return s.toUpperCase();
	}

	/**
	 * Compiles a sample arithmetic expression with a mapper that resolves no functions, using an
	 * evaluator built without a page context.
	 */
	public static void main(String[] argv) throws Exception {
		ExpressionEvaluator ee = new ExpressionEvaluatorImpl(null);

		ee.parseExpression(
				"${1 + 2 * 3 + (4 + 5) * 6}",
				Integer.class,
				new FunctionMapper() {
					@Override
					public Method resolveFunction(String prefix, String localName) {
						return null;
					}
				});
	}
}
