package com.obnefen.eas.security.a;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Category;

/**
 * Makes the SSL sockets of the server's endpoints and of the ORB. The four Boolean requirements
 * are confidentiality, integrity, trust in the client and trust in the target; null stands for
 * not required. Sockets made without stores use the JSSE defaults (javax.net.ssl.* properties).
 */
public class a
{
	static Category log = Category.getInstance(a.class);

	public static SSLSocket getSocket(InetAddress host, int port) throws IOException
	{
		return getSocket(host, new Integer(port), null, null, null, null);
	}

	public static SSLSocket getSocket(InetAddress host, Integer port, Boolean confidentiality, Boolean integrity,
			Boolean trustInClient, Boolean trustInTarget) throws IOException
	{
		SSLSocket socket = (SSLSocket) defaultContext().getSocketFactory().createSocket(host, port.intValue());
		socket.startHandshake();
		return socket;
	}

	public static SSLServerSocket getServerSocket(Integer port, Integer backlog, InetAddress local, Boolean confidentiality,
			Boolean integrity, Boolean trustInClient, Boolean trustInTarget) throws IOException
	{
		return serverSocket(defaultContext(), port, backlog, local, trustInClient);
	}

	/**
	 * A server socket whose key comes from the given key store and whose trusted certificates come
	 * from the given trust store; a store that is not given is the JSSE default.
	 */
	public static SSLServerSocket getServerSocket(Integer port, Integer backlog, InetAddress local, Boolean confidentiality,
			Boolean integrity, Boolean trustInClient, Boolean trustInTarget, File keyStoreFile, String keyStoreType,
			char[] keyStorePassPhrase, File trustStoreFile, String trustStoreType, char[] trustStorePassword,
			String protocol) throws IOException
	{
		try
		{
			KeyManager[] keyManagers = null;
			if (keyStoreFile != null)
			{
				keyManagers = new KeyManager[] { new KeyStoreKeyManager(load(keyStoreFile, keyStoreType, keyStorePassPhrase),
						keyStorePassPhrase) };
			}
			TrustManager[] trustManagers = null;
			if (trustStoreFile != null)
			{
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init(load(trustStoreFile, trustStoreType, trustStorePassword));
				trustManagers = factory.getTrustManagers();
			}
			SSLContext context = SSLContext.getInstance(protocol == null ? "TLS" : protocol);
			context.init(keyManagers, trustManagers, null);
			return serverSocket(context, port, backlog, local, trustInClient);
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			IOException ioe = new IOException("Unable to set up SSL: " + e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	/**
	 * The certificate chain the peer of an SSL socket presented, or null when it presented none.
	 */
	public static javax.security.cert.X509Certificate[] getPeerCertificate(SSLSocket socket)
	{
		try
		{
			return socket.getSession().getPeerCertificateChain();
		}
		catch (SSLPeerUnverifiedException e)
		{
			return null;
		}
	}

	public static X509Certificate convertX509Certificate(javax.security.cert.X509Certificate certificate)
	{
		try
		{
			return (X509Certificate) CertificateFactory.getInstance("X.509")
					.generateCertificate(new ByteArrayInputStream(certificate.getEncoded()));
		}
		catch (Exception e)
		{
			log.warn("Unable to convert certificate " + certificate.getSubjectDN(), e);
			return null;
		}
	}

	/**
	 * The elements of an array for a log message, as "[e1, e2]"; a null array gives "null".
	 */
	public static String toString(Object[] array)
	{
		if (array == null)
		{
			return "null";
		}
		StringBuffer buffer = new StringBuffer("[");
		for (int n = 0; n < array.length; n++)
		{
			if (n > 0)
			{
				buffer.append(", ");
			}
			buffer.append(array[n]);
		}
		return buffer.append("]").toString();
	}

	static SSLServerSocket serverSocket(SSLContext context, Integer port, Integer backlog, InetAddress local,
			Boolean trustInClient) throws IOException
	{
		SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port.intValue(),
				backlog == null ? 50 : backlog.intValue(), local);
		socket.setNeedClientAuth(Boolean.TRUE.equals(trustInClient));
		return socket;
	}

	static SSLContext defaultContext() throws IOException
	{
		try
		{
			return SSLContext.getDefault();
		}
		catch (Exception e)
		{
			IOException ioe = new IOException("No default SSL context: " + e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
	}

	static KeyStore load(File file, String type, char[] password) throws Exception
	{
		KeyStore store = KeyStore.getInstance(type == null ? KeyStore.getDefaultType() : type);
		InputStream in = new FileInputStream(file);
		try
		{
			store.load(in, password);
		}
		finally
		{
			in.close();
		}
		return store;
	}
}
