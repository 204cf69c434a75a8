package com.obnefen.eas.naming;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.omg.CORBA.ORB;

/**
 * <p>URL connection implementation for handling URLs of the form
 * corbaloc:host:port/NameService#jndi-name, or of the form
 * corbaname:host:port/NameService#name. This is used to retrieve
 * CORBA object strings.</p>
 */
public class CorbaURLConnection extends URLConnection
{
	/**
	 * Filled by connect(), which the constructor always calls. It stays null only when an
	 * overridden connect does not set it.
	 */
	InputStream in = null;

	protected ORB getORB() throws IOException {
		try {
			// Needs a JNDI environment that binds java:comp/ORB. The NamingException is turned
			// into an IOException, because URLConnection methods may only throw IOException.
			return (ORB)(new InitialContext()).lookup("java:comp/ORB");
		}
		catch (NamingException ne) {
			throw new IOException(ne.getMessage());
		}
	}
	
	/**
	 * <p>Constructs a new Corba URL connection to the specified URL and connects it.</p>
	 */
	public CorbaURLConnection(URL url) throws IOException {
		super(url);
		connect();
	}

	/**
	 * <p>Resolves the URL with the ORB found in JNDI and keeps the stringified object
	 * reference as the content of this connection.</p>
	 */
	public void connect() throws IOException {
		ORB orb = getORB();
		// Turns the corbaloc/corbaname URL into a reference and re-stringifies it, so the content
		// is always an IOR string.
		org.omg.CORBA.Object corbaObject = orb.string_to_object(getURL().toExternalForm());

		String ior = orb.object_to_string(corbaObject);

		// An IOR string is ASCII, so ISO-8859-1 encodes each character as exactly one byte.
		this.in = new ByteArrayInputStream(ior.getBytes("8859_1"));
	}

	/**
	 * <p>Returns the stringified object reference.</p>
	 */
	public InputStream getInputStream() throws IOException {
		if (in == null) throw new IOException("URL is not connected");
		return in;
	}
}
