/*
 * Serves static files from the web application's root directory for GET and POST, both for direct
 * requests and for RequestDispatcher includes. doGet builds a relative path from the servlet path
 * and path info, answers 403 for traversal-like paths, and either streams the opened file through
 * loadFile or lets handleWelcomeFilelist redirect or dispatch to a welcome file, answering 404
 * when neither applies. loadFile answers 304 to ETag and If-Modified-Since checks for first-level
 * requests and sets content headers for non-included ones. Date headers and ETags come from
 * DateInfo objects, formatted by a lazily built GMT formatter and cached per instance in
 * longToDateInfo.
 */
package com.obnefen.eas.web.servlet;

import com.obnefen.eas.api.metamodel.WebConApplication;
import com.obnefen.util.StreamUtil;
import com.obnefen.util.dir.DirHandle;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * A servlet that serves static files from the root directory of the
 * web application.
 */
public class FileServlet extends HttpServlet implements SingleThreadModel
{
	private static final Category log = Category.getInstance(FileServlet.class);


	/**
	 * POST is served exactly like GET; the request body is ignored.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException
	{
		com.obnefen.util.dir.FileHandle src = null;
		boolean toJsp = false;

		String uri = null;
		String pathInfo = null;
		String servletPath = null;

		// The servlet container sets this attribute only while a RequestDispatcher.include is in
		// progress, so its presence selects the include branch.
		String requestUri = (String) request.getAttribute("javax.servlet.include.request_uri");
		if (requestUri != null)
		{
			/* The request_uri attribute is present, indicating that this is a
			 * request that has been included by a RequestDispatcher.include.
			 *
			 * When dealing with an include, pathInfo and servletPath must
			 * come from the appropriate attributes.  The request fields
			 * cannot be used to determine the path*
			 */

			pathInfo = (String) request.getAttribute("javax.servlet.include.path_info");
			servletPath = (String) request.getAttribute("javax.servlet.include.servlet_path");

			// toJsp comes from the outer request: a .jsp path info, or a .jsp servlet path when
			// there is no path info, makes loadFile try the character writer first.
			String _requestPathInfo = request.getPathInfo();
			String _requestServletPath = request.getServletPath();

			if (_requestPathInfo != null)
			{
				if (_requestPathInfo.endsWith(".jsp"))
				{
					toJsp = true;
				}
			}
			else if (_requestServletPath != null && _requestServletPath.endsWith(".jsp"))
			{
				toJsp = true;
			}
		}
		else
		{
			/* This is a normal request...
			 */

			uri = request.getRequestURI();
			pathInfo = request.getPathInfo();
			servletPath = request.getServletPath();
		}

		// Null pathInfo means the same as no pathInfo
		if (pathInfo == null)
		{
			pathInfo = "";
		}

		// Use the servletPath as a path prefix, if it is not null.
		String path;
		if (servletPath != null)
		{
			// For example servlet path /docs with path info /a.txt gives /docs/a.txt, which later
			// becomes docs/a.txt.
			path = servletPath + pathInfo;
		}
		else
		{
			path = pathInfo;
		}

		if (log.isDebugEnabled())
		{
			log.debug("doGet, uri: " + request.getRequestURI() +
				", servletPath: " + servletPath +
				", pathInfo: " + pathInfo +
				", path: " + path);
		}

		// Any "..", "//" or, on Windows, any backslash is rejected with 403 before the path
		// reaches the root directory, so a name that merely contains ".." is refused too.
		if (path.indexOf("..") != -1 ||
			path.indexOf("//") != -1 ||
			(File.separatorChar == '\\' && path.indexOf('\\') != -1))
		{
			response.sendError(403);
			return;
		}
		// Removing the leading slash makes the path relative to the application root directory
		// passed to openFile.
		if (path.startsWith("/"))
		{
			path = path.substring(1);
		}

		// A path ending in "/" is never opened as a file and always goes to the welcome-file
		// handling.
		if (!path.endsWith("/"))
		{
			src = ((WebConApplication) getServletContext()).getRootDir().openFile(path);
		}

		if (src != null)
		{
			loadFile(src, request, response, toJsp);
		}
		else
		{
			// handleWelcomeFilelist returns false when it neither redirected nor dispatched, and
			// only then is 404 sent.
			if (!handleWelcomeFilelist(path, request, response))
			{
				response.sendError(404);
			}
		}
	}

	/**
	 * Loads a given path (pathed relative to the web application
	 * root).
	 */
	protected void loadFile(com.obnefen.util.dir.FileHandle file,
							HttpServletRequest request,
							HttpServletResponse response,
							boolean toJsp)
		throws IOException
	{
		long lastModified = file.getLastModified();
		// The DateInfo comes from the per-instance cache, so repeat requests for an unchanged file
		// reuse the same header date and ETag strings.
		DateInfo di = longToDateInfo(lastModified);

		boolean nested = isNestedRequest(request);

		// Conditional headers are only honoured for first-level requests, since for forwarded or
		// included requests they belong to the outer resource.
		if (!nested)
		{
			String if_none_match = request.getHeader("If-None-Match");
			// Only an exact match with the quoted ETag or with "*" in quotes counts; a list of
			// several tags in one header never matches.
			if (if_none_match != null &&
				(if_none_match.equals("\"*\"") || if_none_match.equals(di.getETag())))
			{
				if (log.isDebugEnabled())
				{
					log.debug("Not sending - matching ETag \"" + if_none_match + "\"");
				}
				response.sendError(304);
				return;
			}

			// The value is -1 when the header is absent and 0 when it cannot be parsed, so an
			// unparseable header answers 304 only for files whose time is 0 or less.
			long if_modified_since_header = getDateHeader(request, "If-Modified-Since");
			if (if_modified_since_header != -1 && if_modified_since_header >= lastModified)
			{
				if (log.isDebugEnabled())
				{
					log.debug("Not sending - file not modified since " + new Date(if_modified_since_header));
				}
				response.sendError(304);
				return;
			}
		}

		// Content type, ETag, Last-Modified and length are left to the including response when
		// this file is being included.
		if (!isIncludedRequest(request))
		{
			String mimeType = getServletContext().getMimeType(file.getName());
			if (mimeType != null)
			{
				response.setContentType(mimeType);
			}

			// Special handling if the load request came from a nested dispatch request...
			try
			{
				if (!nested)
				{
					response.setHeader("ETag", di.getETag());
					response.setHeader("Last-Modified", di.getHeaderDate());
				}
				if (log.isDebugEnabled())
				{
					log.debug("Setting content length: " + (int) file.getSize());
				}
				// The size is cut to int, and a size of 0 leaves Content-Length unset.
				int size = (int) file.getSize();
				if (size != 0)
				{
					response.setContentLength(size);
				}
			}
			catch (IOException ioe)
			{
				log.warn("failed to call getLastModified", ioe);
			}
		}

		InputStream is = null;
		Reader r = null;
		try
		{
			is = file.getInputStream();

			// JSP sources go through the writer first; if the response already handed out its byte
			// stream, getWriter throws IllegalStateException and the bytes are copied raw instead.
			if (toJsp)
			{
				try
				{
					PrintWriter writer = response.getWriter();
					r = new InputStreamReader(is);
					StreamUtil.copyStream(r, writer);
				}
				catch (IllegalStateException e)
				{
					// Use binary stream
					StreamUtil.copyStream(is, response.getOutputStream());
				}
			}
			else
			{
				// Other files are copied as bytes; the writer fallback covers a response whose
				// writer was already obtained, and decodes with the platform default charset.
				try
				{
					StreamUtil.copyStream(is, response.getOutputStream());
				}
				catch (IllegalStateException ise)
				{
					PrintWriter writer = response.getWriter();
					r = new InputStreamReader(is);
					StreamUtil.copyStream(r, writer);
				}
			}
		}
		catch (UnsupportedEncodingException e)
		{
			log.error("FileServlet", e);
		}
		catch (IOException e)
		{
			// Not treated as an error.
			log.debug("FileServlet", e);
		}
		finally
		{
			try
			{
				// The reader is closed before the stream it wraps, and each close ignores its own
				// IOException so one failure does not skip the other.
				if (r != null)
				{
					r.close();
				}
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
			try
			{
				if (is != null)
				{
					is.close();
				}
			}
			catch (IOException ioe)
			{
				// Do nothing
			}
		}
	}

	/**
	 * A request counts as first-level only when its path info is non-empty and ends the request
	 * URI, as /app/files/a.txt ends with /a.txt; a null or empty path info always counts as
	 * nested.
	 */
	protected boolean isNestedRequest(HttpServletRequest request)
	{
		String uri = request.getRequestURI();
		String pathInfo = request.getPathInfo();
		if (pathInfo != null && pathInfo.length() > 0 && uri.endsWith(pathInfo))
		{
			/* This is a first level request, and thus the request_uri ends
			 * with the pathInfo.
			 */
			return false;
		}
		else
		{
			/* This request is a nested request (i.e. has been included
			 * or forwarded one or several times).
			 */
			return true;
		}
	}

	protected boolean isIncludedRequest(HttpServletRequest request)
	{
		String includeRequestUri = (String) request.getAttribute("javax.servlet.include.request_uri");
		if (includeRequestUri != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Handle a directory listing.
	 */
	protected void listDirectory(String files[], String uri, HttpServletResponse response)
		throws IOException
	{
		response.setContentType("text/html");
		// The caller's array is sorted in place before the listing is written.
		Arrays.sort(files);

		PrintWriter writer = response.getWriter();

		// Adding the slash makes each link resolve inside the listed directory: uri /docs and file
		// a.txt give /docs/a.txt.
		if (!uri.endsWith("/"))
		{
			uri = uri + "/";
		}

		writer.println(
			"<HTML><BODY>" +
				"<H1>Listing of " + escapeHtml(uri) + "</H1>" +
				"<P>");

		for (int i = 0; i < files.length; i++)
		{
			writer.print("<A HREF=\"" + escapeHtml(uri + files[i]) + "\">");
			writer.print(escapeHtml(files[i]));
			writer.print("</A><BR>");
		}

		writer.println("</BODY></HTML>"); // $JL-NLS$
	}

	/**
	 * Escapes the characters that are special in HTML text and attributes.
	 */
	private static String escapeHtml(String s)
	{
		// Each of the four characters < > & " is replaced by its entity and every other character
		// is copied unchanged, so the result is safe for both tag text and double-quoted
		// attributes.
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char ch = s.charAt(i);
			switch (ch)
			{
				case '<':
					buf.append("&lt;");
					break;
				case '>':
					buf.append("&gt;");
					break;
				case '&':
					buf.append("&amp;");
					break;
				case '"':
					buf.append("&quot;");
					break;
				default:
					buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * Handles the processing of a welcome file instance.  Returns
	 * true if a redirect, forward or include was performed, and
	 * false otherwise.
	 */
	boolean handleWelcomeFilelist(String path, final HttpServletRequest request, final HttpServletResponse response)
		throws ServletException
	{
		if (log.isDebugEnabled())
		{
			log.debug("handleWelcomeFilelist: [" + path + "]"); // $NON-NLS-1$ $NON-NLS-2$
		}


		try
		{
			WebConApplication wcApp = (WebConApplication) getServletContext();

			String[] welcomeFiles = wcApp.getWelcomeFiles();

			DirHandle rootDir = wcApp.getRootDir();

			String requestURI = request.getRequestURI();
			// request URI without a trailing slash
			if (requestURI.endsWith("/") == false)
			{
				// An empty path without a trailing slash is the bare context root, which is
				// redirected to the root with a slash.
				if ("".equals(path))
				{
					response.sendRedirect(wcApp.getContextRoot() + "/");
					return true;
				}
				else
				{
					// Redirect a directory to its slash-terminated form
					com.obnefen.util.dir.Handle entry = rootDir.open(path);
					// The redirect target path + "/" is relative, so the browser resolves it
					// against the current URI.
					if (entry != null && entry.isDirectory())
					{
						response.sendRedirect(path + "/");
						return true;
					}
				}
				// A non-directory without a trailing slash returns false, leading doGet to answer
				// 404.
				return false;
			}
			// requestURI always ends with "/"
			String currentDir = path;
			// currentDir gets both a leading and a trailing slash, so docs becomes /docs/ and the
			// empty root path becomes /.
			if (!currentDir.startsWith("/"))
			{ // add "/"
				currentDir = "/".concat(currentDir);
			}
			if (!currentDir.endsWith("/"))
			{ // add "/"
				currentDir = currentDir.concat("/");
			}

			// Welcome files are tried in configured order and the first one whose resource exists
			// wins.
			for (int i = 0; i < welcomeFiles.length; i++)
			{
				String welcomeFilePath = currentDir.concat(welcomeFiles[i]);
				RequestDispatcher rd = null;
				URL url = getServletContext().getResource(welcomeFilePath);
				if (url != null)
				{
					rd = request.getRequestDispatcher(welcomeFilePath);
				}

				if (rd == null)
				{
					if (log.isDebugEnabled())
					{
						log.debug("Welcome file: " + welcomeFilePath + " does not exist"); // $NON-NLS-1$ $NON-NLS-2$
					}
					continue;
				}

				if (log.isDebugEnabled())
				{
					log.debug("Redirecting to welcome file: " + welcomeFilePath); // $NON-NLS-1$
				}

				// Outside an include the request is forwarded; inside one the welcome file is
				// included so the enclosing response stays in control.
				if (request.getAttribute("javax.servlet.include.request_uri") == null)
				{
					rd.forward(request, response);
				}
				else
				{
					rd.include(request, response);
				}
				return true;
			}
		}
		catch (MalformedURLException ex)
		{
			log.error("Malformed URL", ex); // $NON-NLS-1$
		}
		catch (IOException ex)
		{
			log.error("Error redirecting to welcome file", ex); // $NON-NLS-2$ $NON-NLS-1$
		}

		// Reached after an exception or when no welcome file exists, so a listing is never
		// produced here.
		return false;
	}

	/**
	 * The formatter is created on first use and reused by every DateInfo of this instance.
	 */
	DateFormat dateFormat;

	private DateFormat getDateFormat()
	{
		if (dateFormat == null)
		{
			// The pattern writes dates such as Tue, 15 Nov 1994 08:12:31 GMT, the form used in
			// HTTP date headers.
			dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", new Locale("en", "GB"));
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		}
		return dateFormat;
	}

	class DateInfo
	{
		/**
		 * header and etag are filled on first request and then reused.
		 */
		String header;
		String etag;

		long time;

		DateInfo(long time)
		{
			this.time = time;
		}

		/**
		 * If parsing fails the warning is logged and time stays 0.
		 */
		DateInfo(String header)
		{
			this.header = header;
			try
			{
				time = getDateFormat().parse(header).getTime();
			}
			catch (Exception e)
			{
				log.warn("Could not parse date header: \"" + header + "\"", e);
			}
		}

		String getHeaderDate()
		{
			if (header == null)
			{
				header = getDateFormat().format(new Date(time));
			}
			return header;
		}

		/**
		 * The ETag is the modification time in hex inside quotes, so time 4096 gives "1000".
		 */
		String getETag()
		{
			if (etag == null)
			{
				StringBuffer buf = new StringBuffer();
				buf.append('"');
				buf.append(Long.toHexString(time));
				buf.append('"');
				etag = buf.toString();
			}
			return etag;
		}

		long getTime()
		{
			return time;
		}
	}

	final HashMap stringToDateInfo = new HashMap();
	final HashMap longToDateInfo = new HashMap();

	/**
	 * One DateInfo is cached per distinct modification time, keyed by the boxed long.
	 */
	DateInfo longToDateInfo(long time)
	{
		Long l = new Long(time);
		DateInfo di = (DateInfo) longToDateInfo.get(l);
		if (di == null)
		{
			di = new DateInfo(time);
			longToDateInfo.put(l, di);
		}
		return di;
	}

	/**
	 * Cache keyed by the raw header text, so identical header strings are parsed once.
	 */
	DateInfo stringToDateInfo(String string)
	{
		DateInfo di = (DateInfo) stringToDateInfo.get(string);
		if (di == null)
		{
			di = new DateInfo(string);
			stringToDateInfo.put(string, di);
		}
		return di;
	}

	/**
	 * Each call parses a new DateInfo instead of using the string cache, returning -1 when the
	 * header is missing.
	 */
	long getDateHeader(HttpServletRequest request, String key)
	{
		String header = request.getHeader(key);
		if (header == null)
		{
			return -1;
		}

		DateInfo di = new DateInfo(header);
		return di.getTime();
	}
}
