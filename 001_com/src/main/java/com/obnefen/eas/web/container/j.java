package com.obnefen.eas.web.container;

import com.obnefen.eas.api.metamodel.WebApplication;

/**
 * A session held in the memory of this server only.
 */
public class j extends AbstractWebSession {

	private static final long serialVersionUID = 1L;

	public j(SessionManager sessionManager, String id, WebApplication webApp) {
		super(sessionManager, id, webApp);
	}
}
