/*
 * Dispatches portal requests to portlets by name. init gathers every PortletInstanceFactory from
 * the web application's model, gives each one a config built around one shared
 * PortletContextWrapper, and indexes the factories by name. doInteraction runs the action phase
 * and getMarkup the render phase. Both phases look up the factory, obtain a Portlet, build
 * per-request preferences and request/response objects, publish them as the standard javax.portlet
 * request attributes, and then call the portlet. init must run first, because before it the map is
 * empty and portletContext is null.
 */
package com.obnefen.eas.web.c;

import com.obnefen.eas.api.metamodel.TypePredicate;
import com.obnefen.eas.portlet.api.PortletContainer;
import com.obnefen.eas.web.a.a.PortletInstanceFactory;
import com.obnefen.eas.web.container.EasWebApplication;

import java.io.IOException;
import java.util.HashMap;

import javax.portlet.PortalContext;
import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;

public class PortletContainerImpl implements PortletContainer {

	private final static Category log = Category
			.getInstance(PortletContainer.class);

	protected final EasWebApplication webApp;
	/**
	 * Maps each portlet name to its factory. init replaces the whole map, so calling init again
	 * rebuilds it from the model. An unknown name yields null here, and the next line then throws
	 * NullPointerException.
	 */
	protected HashMap portlets = new HashMap();
	private PortletContextWrapper portletContext;

	public PortletContainerImpl(EasWebApplication webApp) {
		this.webApp = webApp;
	}

	public PortletURL doInteraction(PortalContext portalContext,
			HttpServletRequest httpReq, HttpServletResponse httpRes,
			String portletName, String windowId, PortletMode portletMode)
			throws PortletException, IOException {

		PortletInstanceFactory component = (PortletInstanceFactory) portlets.get(portletName);
		Portlet portlet = component.getInstance();

		RequestPortletPreferences portletPreferences = new RequestPortletPreferences(httpReq,
				httpRes, component, windowId);

		// The action request gets a null mode. The requested mode goes onto the response instead,
		// so it ends up on the render URL.
		final ActionRequestImpl actionReq = new ActionRequestImpl(component,
				httpReq, portalContext, portletContext, null,
				portletPreferences, windowId);

		final ActionResponseImpl actionRes = new ActionResponseImpl(component,
				httpReq, httpRes, portalContext, windowId);
		// Setting the mode before processAction means createRenderURL carries this mode unless the
		// portlet sets another one.
		actionRes.setPortletMode(portletMode);

		// Set portlet attributes
		httpReq.setAttribute("javax.portlet.request", actionReq);
		httpReq.setAttribute("javax.portlet.response", actionRes);
		// All four attributes are set before the portlet is called, so any servlet code the
		// portlet dispatches to can find them on the same HTTP request.
		httpReq
				.setAttribute("javax.portlet.config", component
						.getConfig());
		httpReq.setAttribute("javax.portlet.lifecycle_phase",
				PortletRequest.ACTION_PHASE);

		portlet.processAction(actionReq, actionRes);

		// The returned URL is built from whatever render parameters and mode the portlet left on
		// the response.
		return actionRes.createRenderURL();
	}

	public void getMarkup(PortalContext portalContext,
			HttpServletRequest httpReq, HttpServletResponse httpRes,
			String portletName, String windowId, PortletMode portletMode)
			throws PortletException, IOException {

		PortletInstanceFactory component = (PortletInstanceFactory) portlets.get(portletName);
		Portlet portlet = component.getInstance();

		RequestPortletPreferences portletPreferences = new RequestPortletPreferences(httpReq,
				httpRes, component, windowId);

		// Unlike the action request, the render request receives the requested mode directly.
		final RenderRequestImpl renderReq = new RenderRequestImpl(component,
				httpReq, portalContext, portletContext, portletMode,
				portletPreferences, windowId);

		final RenderResponseImpl renderRes = new RenderResponseImpl(component, httpReq,
				httpRes, portalContext, windowId);
		renderRes.setPortletMode(portletMode);

		// Set portlet attributes
		httpReq.setAttribute("javax.portlet.request", renderReq);
		httpReq.setAttribute("javax.portlet.response", renderRes);
		httpReq
				.setAttribute("javax.portlet.config", component
						.getConfig());
		httpReq.setAttribute("javax.portlet.lifecycle_phase",
				PortletRequest.RENDER_PHASE);

		// The render phase returns nothing; the portlet writes its markup through renderRes.
		portlet.render(renderReq, renderRes);
	}

	public void init() {
		PortletInstanceFactory[] portlets = (PortletInstanceFactory[]) webApp
				.selectModelElements(new TypePredicate(PortletInstanceFactory.class),
						new PortletInstanceFactory[0]);
		portletContext = new PortletContextWrapper(webApp);
		this.portlets = new HashMap();

		for (int i = 0; i < portlets.length; i++) {
			// When two factories share a name, the later one in the model's order overwrites the
			// earlier one in the map, though both get a config.
			h config = new h(portlets[i], portletContext);
			portlets[i].setConfig(config);
			this.portlets.put(portlets[i].getName(), portlets[i]);
		}
	}
}
