package com.obnefen.jaxrpc.util.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Reads a MIME multipart body from a stream whose content type is not known: the boundary is
 * taken from the first delimiter line ("--boundary").
 */
public class b
{
	private final byte[] data;

	public b(InputStream input) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = input.read(buf)) != -1)
		{
			out.write(buf, 0, n);
		}
		data = out.toByteArray();
	}

	/**
	 * Parses the body. A stream that does not start with a delimiter line throws
	 * MessagingException.
	 */
	public Object getData() throws MessagingException, IOException
	{
		String boundary = findBoundary();
		if (boundary == null)
		{
			throw new MessagingException("No MIME boundary found in the multipart data");
		}
		return new MimeMultipart(new ByteArrayDataSource(data,
				"multipart/related; boundary=\"" + boundary + "\""));
	}

	private String findBoundary()
	{
		int start = 0;
		// skip a preamble of empty lines
		while (start < data.length && (data[start] == '\r' || data[start] == '\n'))
		{
			start++;
		}
		if (start + 2 >= data.length || data[start] != '-' || data[start + 1] != '-')
		{
			return null;
		}
		int end = start + 2;
		while (end < data.length && data[end] != '\r' && data[end] != '\n')
		{
			end++;
		}
		String boundary = new String(data, start + 2, end - start - 2).trim();
		return boundary.length() == 0 ? null : boundary;
	}
}
