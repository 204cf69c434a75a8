package com.obnefen.jaxrpc.util.a;

import javax.activation.DataContentHandler;
import javax.activation.DataContentHandlerFactory;

/**
 * Supplies the runtime's content handler for multipart attachments; other MIME types are left to
 * the handlers of the activation framework.
 */
public class c implements DataContentHandlerFactory
{
	public DataContentHandler createDataContentHandler(String mimeType)
	{
		if (mimeType != null && mimeType.toLowerCase().startsWith("multipart/"))
		{
			return new MultipartDataContentHandler();
		}
		return null;
	}
}
