package com.obnefen.eas.naming;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * URL connection for ior: URLs. The URL is the stringified object reference itself, so its
 * content is the URL's text and no ORB is needed.
 */
public class d extends CorbaURLConnection
{
	public d(URL url) throws IOException
	{
		super(url);
	}

	public void connect() throws IOException
	{
		this.in = new ByteArrayInputStream(getURL().toExternalForm().getBytes("8859_1"));
	}
}
