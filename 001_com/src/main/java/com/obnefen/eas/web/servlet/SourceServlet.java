package com.obnefen.eas.web.servlet;

import com.obnefen.eas.api.metamodel.WebConApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class SourceServlet extends HttpServlet {
	static private final Category log = Category
			.getInstance(SourceServlet.class);
	private WebConApplication webApplication;

	/**
	 * Sets the web application whose files are shown.
	 */
	public void setWebApplication(WebConApplication components) {
		this.webApplication = components;
	}

	/**
	 * Responds to a get request.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String contextPath = request.getContextPath();
		String servletPath = request.getServletPath();
		String pathInfo = request.getPathInfo();

		// Strips every leading slash, so "//a/B.java" becomes "a/B.java".
		while (pathInfo.startsWith("/")) {
			pathInfo = pathInfo.substring(1);
		}

		// Anything from a '?' onward is dropped from the path.
		int argXindex = pathInfo.indexOf('?');

		if (argXindex != -1) {
			pathInfo = pathInfo.substring(0, argXindex);
		}

		String servletRef = contextPath + servletPath;
		String classPath = null;
		String resourcePath = null;

		// The suffix alone decides the source: "a/B.java" is looked up under genclass,
		// "conf/x.xml" under the root directory.
		if (pathInfo.endsWith(".java")) {
			classPath = pathInfo;
		} else {
			resourcePath = pathInfo;
		}

		String lineStr = request.getParameter("line");

		if (resourcePath == null && classPath == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND,
					"missing file path");
			return;
		}

		// -1 means no highlight; a value that does not parse also leaves -1, and since numbering
		// starts at 1, no line matches it.
		int line = -1;

		if (lineStr != null) {
			try {
				line = Integer.parseInt(lineStr);
			} catch (NumberFormatException e) {
			}
		}

		InputStream is;
		String fileName;

		if (classPath != null) {
			// Find source file in the genclass directory.
			File genclassDir = com.obnefen.eas.web.a.a.b.getGenclassDir(webApplication);
			File classFile = new File(genclassDir, classPath);

			// Canonical paths are compared, so a path such as "../x.java" that resolves outside
			// genclassDir gets the same 404 as a missing file.
			if (!isInsideDir(genclassDir, classFile)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "File "
						+ classPath + " not found");
				return;
			}

			if (!classFile.exists()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "File "
						+ classFile + " does not exist");
				return;
			}

			is = new FileInputStream(classFile);
			fileName = classFile.getName();
		} else {
			// Find file in the application's root directory.
			String name = resourcePath;

			// Remove slash prefix for root folder search.
			if (name.startsWith("/")) {
				name = name.substring(1);
			}

			// openFile returning null means not found and ends with 404.
			com.obnefen.util.dir.FileHandle file = webApplication.getRootDir().openFile(name);

			if (file == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "File "
						+ name + " not found");
				return;
			} else {
				fileName = name;
				is = file.getInputStream();
			}
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		PrintWriter writer = response.getWriter();

		// Prefixes the title with the application name, for example "app:B.java".
		String wapName = webApplication.getName();

		if (wapName != null) {
			fileName = wapName + ":" + fileName;
		}

		writeAsHtmlPre(fileName, reader, writer, line, servletRef);
	}

	/**
	 * Formats file.
	 */
	protected void writeAsHtmlTable(String name, BufferedReader reader,
			PrintWriter out) throws IOException {
		out.print("<HTML><HEAD><TITLE>");
		print(out, name);
		out.print("</TITLE></HEAD><BODY>");
		out.print("<H1>");
		print(out, name);
		out.print("</H1>");
		out.println("<TABLE border=\"0\">");

		int lineNumber = 0;

		while (true) {
			String line = reader.readLine();

			if (line == null) {
				break;
			}

			lineNumber++;

			out.print("<TR>");
			out.print("<TD align=\"right\" nowrap>");
			out.print("<A NAME=\"");
			out.print(lineNumber);
			out.print("\">");

			out.print(lineNumber);
			out.print(":</TD>");

			out.print("<TD align=\"left\" nowrap><pre>");
			print(out, line);

			out.print("</pre></TD>");
			out.print("</TR>");
		}

		out.println("</TABLE>");

		out.print("</BODY></HTML>");
	}

	/**
	 * Numbers lines in a pre block, highlights one in red and turns marker comments into links
	 * that point back through servletRef.
	 */
	protected void writeAsHtmlPre(String name, BufferedReader reader,
			PrintWriter out, int highlightedLine, String servletRef)
			throws IOException {
		out.print("<HTML><HEAD><TITLE>");
		print(out, name);
		out.print("</TITLE></HEAD><BODY>");
		out.print("<H1>");
		print(out, name);
		out.print("</H1>");
		out.println("<p><pre>");

		int lineNumber = 0;
		String indent = "    ";
		int indentSpace = 1;

		while (true) {
			int topScroll = (highlightedLine - 1 - 6);

			if (topScroll < 1) {
				topScroll = 1;
			}

			String line = reader.readLine();

			if (line == null) {
				break;
			}

			lineNumber++;

			int space = ("" + lineNumber).length();

			if (space > indentSpace) {
				indentSpace++;

				if (indent.length() > 0) {
					indent = indent.substring(1);
				}
			}

			if (highlightedLine == lineNumber) {
				out.print("<b style=\"color:RED\">");
			}

			if (topScroll == lineNumber) {
				out.print("<a name=\"");
				out.print(highlightedLine);
				out.print("\">");
			}

			out.print(indent);
			out.print(lineNumber);
			out.print(":");

			if (topScroll == lineNumber) {
				out.print("</a>");
			}

			out.print(" ");

			// Escaping runs first, so spaces are already &nbsp; and the patterns must match &nbsp;
			// around each marker; the surrounding spaces are consumed.
			line = escape(line);

			line = line
					.replaceAll(
							"&nbsp;/\\*@([^:]+):(\\d+)\\*/&nbsp;",
							"<b style=\"color:BLUE\"><a href=\""
									+ servletRef
									+ "/$1?line=$2#$2\">");

			line = line.replaceAll("&nbsp;/\\*@\\*/&nbsp;", "</a></b>");

			out.print(line);

			if (highlightedLine == lineNumber) {
				out.print("</b>");
			}

			out.println();
		}

		out.println("</pre><p>");
		out.print("</BODY></HTML>");
	}

	/**
	 * Writes the text with the same four replacements as escape, straight to the writer.
	 */
	private void print(PrintWriter out, String line) {
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);

			switch (ch) {
			case ' ':
				out.print("&nbsp;");
				break;
			case '&':
				out.print("&amp;");
				break;
			case '<':
				out.print("&lt;");
				break;
			case '>':
				out.print("&gt;");
				break;
			default:
				out.print(ch);
				break;
			}
		}
	}

	/**
	 * The trailing separator keeps a sibling such as "/gen2/x" from counting as inside "/gen";
	 * baseDir itself is not inside, since its path lacks the separator.
	 */
	private static boolean isInsideDir(File baseDir, File file)
			throws IOException {
		String base = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();

		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}

		return path.startsWith(base);
	}

	/**
	 * Returns the escaped text as a string, so the marker patterns can be applied to it before
	 * printing.
	 */
	private String escape(String line) {
		StringBuffer out = new StringBuffer();

		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);

			switch (ch) {
			case ' ':
				out.append("&nbsp;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			default:
				out.append(ch);
				break;
			}
		}

		return out.toString();
	}
}
