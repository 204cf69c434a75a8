/*
 * Streams client launcher downloads over HTTP, handling GET and POST alike by routing on the
 * request path after the context root. For 'clientcontainer', the 'file' parameter names a file
 * under the install dir, or under the domain dir when it starts with 'client-config'. For
 * 'repository' with command 'getclients', a .tda file is sent from the client home the repository
 * service reports. init obtains that service from the web application's bean context. Other paths
 * go to error.
 */
package com.obnefen.eas.webstart.server;

import com.obnefen.eas.api.service.RepositoryService;
import com.obnefen.eas.util.Util;
import com.obnefen.eas.web.container.EasWebApplication;
import com.obnefen.util.StreamUtil;

import java.beans.beancontext.BeanContextServiceRevokedEvent;
import java.beans.beancontext.BeanContextServiceRevokedListener;
import java.beans.beancontext.BeanContextServices;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

/**
 * File download servlet for the client launcher.
 * 
 */
public class JarFileServlet extends HttpServlet {

	/** The log. */
	private static final Category log = Category
			.getInstance(JarFileServlet.class.getName());

	/** The repository service. */
	private RepositoryService repositoryService = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.servlet.GenericServlet#init()
	 */
	public void init() throws ServletException {
		// Looked up only once; the revocation listener does nothing, so the reference is kept
		// after a revocation.
		if (repositoryService == null) {

			EasWebApplication webcontext = (EasWebApplication) getServletContext();
			BeanContextServices bcs = (BeanContextServices) webcontext
					.getBeanContext();
			try {
				repositoryService = (RepositoryService) bcs.getService(
						webcontext, this, RepositoryService.class,
						null, new BeanContextServiceRevokedListener() {
							public void serviceRevoked(
									BeanContextServiceRevokedEvent e) {
								// ignored
							}
						});
			} catch (TooManyListenersException e) {
				log.error("", e);
			}
		}
		super.init();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws java.io.IOException, ServletException {
		doGet(req, resp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
	 * , javax.servlet.http.HttpServletResponse)
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws java.io.IOException, ServletException {

		String requestURI = req.getRequestURI();
		String contextRoot = req.getContextPath();
		// Example: URI /cl/clientcontainer with context path /cl gives 'clientcontainer'; the +1
		// skips the slash after the context root.
		String checkString = requestURI.substring(contextRoot.length() + 1,
				requestURI.length());

		// select which 'command' has been invoked
		if (checkString.startsWith("clientcontainer")) {
			clientContainer(req, resp);
		} else if (checkString.startsWith("repository")) {
			repository(req, resp);
		} else {
			error(req, resp);
		}
	}

	/**
	 * Builds local host, port and client context root, e.g. port 8080 gives '<host>:8080/cl'.
	 */
	public static String getDownloadServerSignature(String port) {

		// local host, port and the client context root
		return new StringBuffer(String.valueOf(Util.getLocalHost())).append(
				":").append(port).append("/").append("cl")
				.toString();
	}

	/**
	 * Client container.
	 * 
	 * @param req
	 *            the req
	 * @param resp
	 *            the resp
	 * 
	 * @throws java.io.IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ServletException
	 *             the servlet exception
	 */
	void clientContainer(HttpServletRequest req, HttpServletResponse resp)
			throws java.io.IOException, ServletException {
		if (log.isDebugEnabled())
			log.debug("clientcontainer");
		// get parameters
		String filePath = req.getParameter("file");
		// Rejected names get 404 before any path is built or a base dir chosen.
		if (isEscapingFilename(filePath)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		File file;
		// Matches the 'client-config/...' names from getClientContainerFiles, which are relative
		// to the domain dir.
		if (filePath.startsWith("client-config")) {
			file = Util.getDomainDir();
		} else {
			file = Util.getFile("obnefen.install.dir");
		}
		StringTokenizer tokenizer = new StringTokenizer(filePath, "/");
		while (tokenizer.hasMoreTokens()) {
			file = new File(file, tokenizer.nextToken());
		}

		sendBackFile(resp, file);

		if (log.isDebugEnabled())
			log.debug("clientcontainer - slut");
	}

	/**
	 * Treats a name as escaping if it contains '..' or '//', or a backslash where the platform
	 * separator is a backslash.
	 */
	private static boolean isEscapingFilename(String filePath) {
		if (filePath.indexOf("..") != -1 || filePath.indexOf("//") != -1
				|| (File.separatorChar == '\\' && filePath.indexOf('\\') != -1)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Repository.
	 * 
	 * @param req
	 *            the req
	 * @param resp
	 *            the resp
	 * 
	 * @throws java.io.IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ServletException
	 *             the servlet exception
	 */
	void repository(HttpServletRequest req, HttpServletResponse resp)
			throws java.io.IOException, ServletException {
		if (log.isDebugEnabled())
			log.debug("repository");

		// get parameters
		String command = req.getParameter("command");

		// which command?
		if (command.equals("getclients")) {
			// get parameters
			String containerName = req.getParameter("containerName");
			String archiveName = req.getParameter("archiveName");
			String clientName = req.getParameter("clientName");
			if (isEscapingFilename(clientName)) {
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// Appends the extension only when absent, so 'app' and 'app.tda' select the same file.
			if (!clientName.endsWith(".tda")) {
				clientName = new StringBuffer(String.valueOf(clientName))
						.append(".tda").toString();
			}

			// get the clienthome
			String clientHome = null;
			try {
				clientHome = repositoryService.getClientHome(containerName,
						archiveName);
			} catch (Exception e) {
				log.error("repository", e);
			}

			// If the client home lookup failed, nothing is sent and the response keeps its default
			// status with no body.
			if (clientHome != null && clientName != null) {
				File file = new File(new StringBuffer(String.valueOf(clientHome))
						.append(File.separator).append(clientName).toString());
				sendBackFile(resp, file);
			}
		}

		if (log.isDebugEnabled())
			log.debug("repository - slut!");

	}

	/**
	 * Sets status 200 before opening the file; a missing file is logged and the response gets no
	 * body. Streams that were opened are closed in finally even when the copy fails.
	 */
	void sendBackFile(HttpServletResponse resp, File file)
			throws java.io.IOException, ServletException {
		FileInputStream fi = null;
		OutputStream dataOut = null;

		try {
			resp.setStatus(200);
			fi = new FileInputStream(file);
			dataOut = resp.getOutputStream();
			StreamUtil.copyStream(fi, dataOut);
			dataOut.flush();
		} catch (FileNotFoundException fnfe) {
			log.warn(fnfe);
		} finally {
			if (fi != null) {
				fi.close();
			}
			if (dataOut != null) {
				dataOut.close();
			}
		}
	}

	/**
	 * Error.
	 * 
	 * @param req
	 *            the req
	 * @param resp
	 *            the resp
	 * 
	 * @throws java.io.IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws ServletException
	 *             the servlet exception
	 */
	void error(HttpServletRequest req, HttpServletResponse resp)
			throws java.io.IOException, ServletException {
	}
}
