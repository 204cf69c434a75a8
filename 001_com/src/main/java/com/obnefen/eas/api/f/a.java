package com.obnefen.eas.api.f;

import java.io.IOException;

/**
 * Serves the HTTP requests of a context root.
 */
public interface a {

	public void service(b request, c response) throws IOException;

	/**
	 * Called just before the response header is written.
	 */
	public void beforeWriteResponseHeader();
}
