/*
 * Reuses the test web server from ReflectiveWebContainerTest to deploy a portal application with
 * one servlet at /page. That servlet drives one portlet, greeter, through the PortletContainer
 * view of the servlet context. setUp defines the portlet in the application's metamodel, with a
 * greeting init parameter, before the application is added and the server started. Each test
 * fetches the page over HTTP and checks the raw response: the render path returns the portlet's
 * HTML, and the action path returns, as plain text, the URL the container builds for the next
 * render.
 */
package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.a.ParameterImpl;
import com.obnefen.eas.portlet.api.PortletContainer;
import com.obnefen.eas.web.a.a.PortletInstanceFactory;
import com.obnefen.eas.web.container.EasWebApplication;
import com.obnefen.eas.web.container.ReflectiveWebContainerTest;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortalContext;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.WindowState;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import junit.framework.TestCase;

/**
 * A portal page in a web application runs the application's portlets through its portlet
 * container: the render phase writes the portlet's markup into the page, the action phase hands
 * back the URL that renders the portlet afterwards.
 */
public class PortletContainerImplTest extends TestCase {

	public static class GreetingPortlet extends GenericPortlet {
		protected void doView(RenderRequest request, RenderResponse response) throws PortletException, IOException {
			// The markup shows the init parameter and the mode, followed by a link to the
			// portlet's action URL. The first test compares this character by character.
			response.setContentType("text/html");
			response.getWriter().print("<p>" + getInitParameter("greeting") + " in " + request.getPortletMode() + "</p><a href=\""
					+ response.createActionURL() + "\">go</a>");
		}

		public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
			// This render parameter shows up as shown=yes at the end of the URL that the action
			// phase returns.
			response.setRenderParameter("shown", "yes");
		}
	}

	/** The portal page: renders the portlet window, or runs its action when asked to. */
	public static class PortalServlet extends HttpServlet {
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			// The servlet context of an application in this container also serves as its
			// PortletContainer.
			PortletContainer portlets = (PortletContainer) getServletContext();
			// A fixed portal that offers only the view mode and the normal window state, and has
			// no properties.
			PortalContext portal = new PortalContext() {
				public String getProperty(String name) {
					return null;
				}

				public Enumeration getPropertyNames() {
					return Collections.enumeration(Collections.EMPTY_LIST);
				}

				public Enumeration getSupportedPortletModes() {
					return Collections.enumeration(Collections.singletonList(PortletMode.VIEW));
				}

				public Enumeration getSupportedWindowStates() {
					return Collections.enumeration(Collections.singletonList(WindowState.NORMAL));
				}

				public String getPortalInfo() {
					return "test portal";
				}
			};
			try {
				if (request.getParameter("action") != null) {
					// Any action parameter selects the action phase. The name greeter matches the
					// component defined in setUp, and w1 names the window in both phases.
					String next = portlets.doInteraction(portal, request, response, "greeter", "w1", PortletMode.VIEW).toString();
					response.setContentType("text/plain");
					response.getWriter().print(next);
				}
				else
					portlets.getMarkup(portal, request, response, "greeter", "w1", PortletMode.VIEW);
			}
			catch (PortletException e) {
				// Portlet failures reach the servlet container as servlet failures.
				throw new ServletException(e);
			}
		}
	}

	ReflectiveWebContainerTest.Server server;

	protected void setUp() throws Exception {
		server = new ReflectiveWebContainerTest.Server();
		EasWebApplication app = server.newApplication("portal");
		ReflectiveWebContainerTest.Server.addServlet(app, "page", PortalServlet.class, "/page");
		// The portlet component is made from the application's own metamodel factory, so it
		// belongs to that application's model.
		PortletInstanceFactory portlet = (PortletInstanceFactory) new com.obnefen.eas.web.a.MetaModelFactoryCreateOperationsImpl(
				app.getMetaModelFactory()).createPortletComponent();
		portlet.setName("greeter");
		portlet.setPortletClass(GreetingPortlet.class);
		portlet.setTitle("Greeting");
		ParameterImpl greeting = new ParameterImpl();
		greeting.setName("greeting");
		greeting.setValue("hello");
		// Added to the portlet, not to the application, so the portlet gets it back from
		// getInitParameter.
		portlet.addModelElement(greeting);
		app.addModelElement(portlet);
		server.container.addWebApplication(app);
		server.start();
	}

	protected void tearDown() throws Exception {
		server.stop();
	}

	public void testRenderWritesThePortletMarkupWithAnActionUrlBackToThePage() throws Exception {
		String r = server.get("/portal/page");
		assertTrue(r, r.startsWith("HTTP/1.1 200 OK\r\n"));
		// The action URL points back at the page, with the portlet's type, context, name, window
		// and mode as parameters. The context /portal appears URL-encoded as %2Fportal.
		assertTrue(r, r.endsWith("\r\n\r\n<p>hello in view</p><a href=\"/portal/page?obnefen.portlet.type=action"
				+ "&obnefen.portlet.context=%2Fportal&obnefen.portlet.name=greeter&obnefen.portlet.window=w1&obnefen.portlet.mode=view\">go</a>"));
	}

	public void testActionGivesTheRenderUrlWithTheParametersThePortletSet() throws Exception {
		String r = server.get("/portal/page?action=1");
		// The same parameters with type render, followed by the render parameter the portlet set
		// in processAction.
		assertTrue(r, r.endsWith("\r\n\r\n/portal/page?obnefen.portlet.type=render&obnefen.portlet.context=%2Fportal"
				+ "&obnefen.portlet.name=greeter&obnefen.portlet.window=w1&obnefen.portlet.mode=view&shown=yes"));
	}
}
