/*
 * Looks up a static dumpThreads(PrintWriter, Category) method on com.obnefen.util.K by reflection
 * and calls it with the response writer and a null Category, sending its output as plain text. Any
 * Throwable from the lookup or call is written into the same response with its stack trace. The
 * writer buffers the output until it is flushed at the end.
 */
package com.obnefen.eas.web.servlet;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ThreadDumpServlet extends HttpServlet {
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		response.setContentType("text/plain");

		PrintWriter out = new PrintWriter(new BufferedOutputStream(response.getOutputStream()));

		try {
			Class c = Class.forName("com.obnefen.util.K");
			Method dumper = c.getMethod("dumpThreads",new Class[] { printWriterClass != null ? printWriterClass :
				(printWriterClass = Class.forName("java.io.PrintWriter")),categoryClass != null ? categoryClass : (categoryClass = Class.forName("org.apache.log4j.Category")) });

			dumper.invoke(null,new Object[] { out, null });
		}
		catch (Throwable t) {
			out.println("ThreadDumpServer failed to start");
			t.printStackTrace(out);
		}

		// The writer wraps a buffered stream, so without this flush the output would stay unsent.
		out.flush();
		out.close();
	}
	/**
	 * Filled on first use inside doGet and reused on later requests.
	 */
	static Class printWriterClass, categoryClass;
}
