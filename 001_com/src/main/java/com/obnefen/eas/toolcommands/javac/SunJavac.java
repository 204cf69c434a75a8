package com.obnefen.eas.toolcommands.javac;

import java.io.ByteArrayOutputStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Runs the JDK's compiler inside this VM. The compiler is looked up once and kept in a static
 * field; {@link #clearStaticRef()} lets it go again after a large compile run.
 */
public class SunJavac
{
	static JavaCompiler compiler;

	/**
	 * Compiles with the given javac command line. The compiler's messages are written to
	 * <code>messages</code>; the result is javac's exit status, 0 on success.
	 */
	public static synchronized int compile(String[] args, ByteArrayOutputStream messages)
	{
		if (compiler == null)
		{
			compiler = ToolProvider.getSystemJavaCompiler();
			if (compiler == null)
			{
				throw new IllegalStateException("No Java compiler found: a JDK is needed to compile");
			}
		}
		return compiler.run(null, messages, messages, args);
	}

	/**
	 * Drops the compiler and all it holds.
	 */
	public static synchronized void clearStaticRef()
	{
		compiler = null;
	}
}
