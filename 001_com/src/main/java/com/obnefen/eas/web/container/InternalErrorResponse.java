package com.obnefen.eas.web.container;

import java.io.IOException;

/**
 * A response that can report an internal error with its details to the client.
 */
public interface InternalErrorResponse {

	void sendInternalError(Throwable throwable) throws IOException;
}
