package com.obnefen.jaxrpc.util.a;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;

/**
 * Base of the data content handlers: the transfer data of a source is its content, offered as a
 * flavor of the content's Java class.
 */
public abstract class d implements DataContentHandler
{
	/**
	 * The Java class the handler's content has, e.g. MimeMultipart.
	 */
	protected Class getContentClass()
	{
		return javax.mail.internet.MimeMultipart.class;
	}

	/**
	 * The MIME type the handler serves.
	 */
	protected String getMimeType()
	{
		return "multipart/*";
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { new ActivationDataFlavor(getContentClass(), getMimeType(), getMimeType()) };
	}

	/**
	 * Any flavor whose representation class is the content class gives the content; others give
	 * null.
	 */
	public Object getTransferData(DataFlavor flavor, DataSource ds) throws IOException
	{
		if (flavor.getRepresentationClass().isAssignableFrom(getContentClass()))
		{
			return getContent(ds);
		}
		return null;
	}
}
