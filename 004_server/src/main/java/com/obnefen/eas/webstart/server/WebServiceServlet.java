/*
 * Serves plain-text answers for remote Web Start clients, dispatching on the "command" request
 * parameter to an HTTPWebStartImpl. init looks up the repository, management, server bus and
 * system manager services from the EAS web application's bean context and hands them to that
 * object, so init must finish before any request. A string result is written as a single line, and
 * a table result is written as one comma-joined line per row.
 */
package com.obnefen.eas.webstart.server;

import com.obnefen.eas.api.container.SystemManager;
import com.obnefen.eas.api.serverbus.ServerBus;
import com.obnefen.eas.api.service.J2EEManagementService;
import com.obnefen.eas.api.service.RepositoryService;
import com.obnefen.eas.web.container.EasWebApplication;

import java.beans.beancontext.BeanContextServiceRevokedEvent;
import java.beans.beancontext.BeanContextServiceRevokedListener;
import java.beans.beancontext.BeanContextServices;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.TooManyListenersException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class WebServiceServlet extends HttpServlet {
	private static final Category log = Category.getInstance(WebServiceServlet.class);

	// Repository access.
	private RepositoryService repositoryService = null;

	// Management access.
	private J2EEManagementService managementService = null;

	// Server bus access.
	private ServerBus serverBus;

	// System manager access.
    private SystemManager systemManager = null;


	// Used for WebStart logic.
   	private HTTPWebStartImpl ws;


   	/**
   	 * The lookup runs only while repositoryService is still null, and that one field guards all
   	 * four services; ws is rebuilt on every call with whatever references the fields hold.
   	 */
   	public void init() throws ServletException {
		if (repositoryService == null) {

		    // Services are looked up through the bean context of the EAS web application.
		    EasWebApplication webcontext = (EasWebApplication)getServletContext();
		    // The servlet context is cast to EasWebApplication, so deploying this servlet in any
		    // other container fails here with a ClassCastException.
		    BeanContextServices bcs = (BeanContextServices)webcontext.getBeanContext();

            try {
                // The lookups run in sequence, so a TooManyListenersException at one of them skips
                // the rest and leaves those fields null. Each revocation listener ignores the
                // event, so the fields keep their references after a revoke.
                this.repositoryService = (RepositoryService) bcs.getService(webcontext, this, RepositoryService.class, null,
                        new BeanContextServiceRevokedListener() { public void serviceRevoked(BeanContextServiceRevokedEvent e) {/*ignore*/} } );
                this.managementService = (J2EEManagementService) bcs.getService(webcontext, this, J2EEManagementService.class, null,
                        new BeanContextServiceRevokedListener() { public void serviceRevoked(BeanContextServiceRevokedEvent e) {/*ignore*/} } );
                this.serverBus = (ServerBus)bcs.getService(webcontext, this, ServerBus.class, null,
                        new BeanContextServiceRevokedListener() { public void serviceRevoked(BeanContextServiceRevokedEvent bcsre) {/*ignore*/} } );
                this.systemManager = (SystemManager)bcs.getService(webcontext, this, SystemManager.class, null,
                        new BeanContextServiceRevokedListener() { public void serviceRevoked(BeanContextServiceRevokedEvent bcsre) {/*ignore*/} } );
            }
            catch (TooManyListenersException e) {
                log.error("",e);
            }

  		}

		super.init();

		// Built after the lookups so it receives the services just obtained.
		ws = new HTTPWebStartImpl(repositoryService, managementService, serverBus, systemManager);
	}


	/**
	 * POST is answered exactly like GET, so parameters may come from the query string or a form
	 * body.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
			doGet(req, resp);
	}


	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		String command = req.getParameter("command"); // getParameter decodes the string itself :-)
		String systemName = req.getParameter("systemName"); // getParameter decodes the string itself :-)

		if(log.isDebugEnabled()) {
			log.debug(new StringBuffer("Client:").append(req.getRemoteAddr())
					   .append(" system:").append(systemName)
					   .append(" command:").append(command).toString());
		}

		// The content type is set inside preparePrintWriter before getWriter, so it applies to the
		// writer that is returned.
		PrintWriter pw = preparePrintWriter(resp);

		// A command that matches no branch writes nothing, and the client receives an empty
		// text/plain body.
		if (command.equals("getServerVersion")) {
			String serverVersion = ws.getServerVersion();
			sendBackData(pw, resp, serverVersion);
		}
		else if (command.equals("getClientContainerFiles")) {
			String[][] ccFiles = ws.getClientContainerFiles();
			sendBackData(pw, resp, ccFiles);
		}
		else if (command.equals("getClientContainerUrl")) {
			// The port is passed on as raw text; it is not parsed or checked here.
			String port = req.getParameter("port");
			String ccUrl = ws.getClientContainerUrl(port);
			sendBackData(pw, resp, ccUrl);
		}
		else if (command.equals("getRepositoryUrl")) {
			String port = req.getParameter("port");
			String repositoryUrl = ws.getRepositoryUrl(port);
			sendBackData(pw, resp, repositoryUrl);
		}
		else if (command.equals("getHostname")) {
			String hostname = ws.getHostname();
			sendBackData(pw, resp, hostname);
		}
		else if (command.equals("getClientInfo")) {
			String[][] clientInfo = ws.getClientInfo();
			sendBackData(pw, resp, clientInfo);
		}
		else if (command.equals("getClientInfo2")) {
			String systemNames = req.getParameter("systemNames");
			// "a,b" becomes {"a","b"}, while "a,b," also gives {"a","b"} because split drops
			// trailing empty strings.
			String[][] clientInfo = ws.getClientInfo2(systemNames.split(","));
			sendBackData(pw, resp, clientInfo);
		}
		else if (command.equals("getClientInfo3")) {
			String appNames = req.getParameter("appNames");
			String[][] clientInfo = ws.getClientInfo3(systemName, appNames.split(","));
			sendBackData(pw, resp, clientInfo);
		}
		else if (command.equals("hostsAndPorts")) {
			String hostsAndPorts = ws.hostsAndPorts(systemName);
			sendBackData(pw, resp, hostsAndPorts);
		}
		else if (command.equals("getWebstartServers")) {
			String webstartServers = ws.getWebstartServers(systemName);
			sendBackData(pw, resp, webstartServers);
		}

		// Closing the writer ends the response body after at most one branch has written to it.
		pw.close();
	}


	/**
	 * println writes the text and a line separator, and a null string is printed as "null".
	 */
	void sendBackData(PrintWriter pw, HttpServletResponse resp, String data) throws ServletException {
		pw.println(data);
	}


	/**
	 * A null table returns at once, leaving the body empty; otherwise each row becomes one line.
	 */
	void sendBackData(PrintWriter pw, HttpServletResponse resp, String[][] data) throws ServletException {
		// The client info lookups return null when nothing is available
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length; i++) {
			String dataLine = array2String(data[i]);
			pw.println(dataLine);
		}
	}


	protected String array2String(String[] array) {
		boolean first = true;
		StringBuffer result = new StringBuffer();
		// The first flag puts commas only between elements, so {"sys","app1","app2"} gives
		// "sys,app1,app2" and an empty array gives "".
		for (int i = 0; i < array.length; i++) {
			if (!first) {
				result.append(",");
			}
			result.append(array[i]);
			first = false;
		}
		return result.toString();
	}


	protected PrintWriter preparePrintWriter(HttpServletResponse resp) throws IOException {
		resp.setContentType("text/plain");
        return resp.getWriter();
	}
}
