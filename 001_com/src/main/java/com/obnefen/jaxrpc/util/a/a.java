/*
 * Exposes a fixed string to the activation framework: each getInputStream call encodes the text
 * again, so the source can be read any number of times, while writing is refused.
 */
package com.obnefen.jaxrpc.util.a;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.activation.DataSource;

/**
 * A read-only text/plain data source holding a string, sent in UTF-8.
 */
public class a implements DataSource
{
	private final String text;

	public a(String text)
	{
		this.text = text;
	}

	public InputStream getInputStream() throws IOException
	{
		try
		{
			return new ByteArrayInputStream(text.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java platform supports UTF-8, so this branch only satisfies the checked
			// exception.
			throw new IOException(e.getMessage());
		}
	}

	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("The string data source is read-only");
	}

	public String getContentType()
	{
		return "text/plain; charset=utf-8";
	}

	public String getName()
	{
		return "string";
	}
}
