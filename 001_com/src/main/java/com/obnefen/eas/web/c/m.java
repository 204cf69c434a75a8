/*
 * Lets a portlet include or forward to a servlet resource by handing the servlet request and
 * response behind the portlet objects to a wrapped servlet RequestDispatcher. Both operations
 * throw PortletException when no dispatcher was given. A ServletException from the target is
 * rethrown as a PortletException with the same message and the original as its cause.
 */
package com.obnefen.eas.web.c;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletRequestDispatcher;
import javax.portlet.PortletResponse;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Portlet request dispatcher over a servlet request dispatcher. The portlet request and response
 * are unwrapped to the servlet request and response they are based on.
 */
public class m implements PortletRequestDispatcher {

	protected final RequestDispatcher rd;

	public m(RequestDispatcher rd) {
		this.rd = rd;
	}

	public void include(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		// The casts pick the PortletRequest overload below, so render includes go down the same
		// path as every other include.
		include((PortletRequest) request, (PortletResponse) response);
	}

	public void include(PortletRequest request, PortletResponse response) throws PortletException, IOException {
		if (rd == null)
			throw new PortletException("No such resource");
		try {
			rd.include(servletRequest(request), servletResponse(response));
		}
		catch (ServletException e) {
			throw new PortletException(e.getMessage(), e);
		}
	}

	public void forward(PortletRequest request, PortletResponse response) throws PortletException, IOException {
		if (rd == null)
			throw new PortletException("No such resource");
		try {
			rd.forward(servletRequest(request), servletResponse(response));
		}
		catch (ServletException e) {
			throw new PortletException(e.getMessage(), e);
		}
	}

	private static ServletRequest servletRequest(PortletRequest request) {
		// Only requests built on RequestBase work here; any other PortletRequest makes the cast
		// throw ClassCastException, and responses need ResponseBase in the same way.
		return ((RequestBase) request).httpReq;
	}

	private static ServletResponse servletResponse(PortletResponse response) {
		return ((ResponseBase) response).httpRes;
	}
}
