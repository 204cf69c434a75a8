/*
 * Endpoint variant that obtains its server sockets from getServerSocket of
 * com.obnefen.eas.security.a.a, passing port, backlog, address, the key-store and trust-store
 * settings, the protocol and the four require flags. Each accepted socket must be an SSLSocket:
 * connectionEstablished runs the handshake and waits for it to finish before the base class
 * forwards the socket to the handler.
 */
package com.obnefen.eas.tcp;

import com.obnefen.eas.api.k.c;
import com.obnefen.util.i;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

/**
 * Wrapper for an SSL port allowing SSL negotiation to
 * take place when connectionEstablished is called.
 */
class SSLEndpoint extends Endpoint implements c
{
	String protocol;
	String keyStoreManager;
	File keyStoreFile;
	String keyStoreType;
	char[] keyStorePassPhrase;
	File trustStoreFile;
	String trustStoreType;
	char[] trustStorePassword;
	String usernameAttribute;
	Boolean requireConfidentiality;
	Boolean requireIntegrity;
	Boolean requireTrustInServer;
	Boolean requireTrustInClient;
	
	/**
	 * Both overloads end here, so a null address is passed through to getServerSocket rather than
	 * handled by Endpoint's fallback.
	 */
	protected ServerSocket createServerSocket(int port, int backlog, InetAddress localAddress) throws IOException
	{
		return com.obnefen.eas.security.a.a.getServerSocket(new Integer(port), new Integer(backlog), localAddress,
			this.requireConfidentiality, this.requireIntegrity, this.requireTrustInClient, this.requireTrustInServer,
			this.keyStoreFile, this.keyStoreType, this.keyStorePassPhrase, this.trustStoreFile, this.trustStoreType,
			this.trustStorePassword, this.protocol);
	}

	protected ServerSocket createServerSocket(int port, int backlog) throws IOException
	{
		return createServerSocket(port, backlog, null);
	}

	public SSLEndpoint(InetAddress localAddress, Integer port, String protocol, String keyStoreManager,
		String keyStoreType, File keyStoreFile, char[] keyStorePassPhrase, 
		File trustStoreFile, String trustStoreType, char[] trustStorePassword,
		i threadPool, String usernameAttribute, Boolean requireConfidentiality,
		Boolean requireIntegrity, Boolean requireTrustInServer, Boolean requireTrustInClient)
	{
		super(localAddress, port, threadPool);

		this.protocol = protocol;
		this.keyStoreManager = keyStoreManager;
		this.keyStoreFile = keyStoreFile;
		this.keyStoreType = keyStoreType;
		this.keyStorePassPhrase = keyStorePassPhrase;
		this.usernameAttribute = usernameAttribute;
		this.requireConfidentiality = requireConfidentiality;
		this.requireIntegrity = requireIntegrity;
		this.requireTrustInServer = requireTrustInServer;
		this.requireTrustInClient = requireTrustInClient;
		this.trustStoreFile = trustStoreFile;
		this.trustStoreType = trustStoreType;
		this.trustStorePassword = trustStorePassword;

		// Set in the constructor so that getPort() with port 0 can bind right away, before start()
		// is called.
		this.resetNeeded = true;
	}

	void connectionEstablished(Socket socket)
		throws IOException
	{
		SSLSocket sslSocket = (SSLSocket)socket;

		// setWantClientAuth requests a client certificate but lets the handshake go on without
		// one.
		if(this.requireTrustInClient.booleanValue()) {
			sslSocket.setWantClientAuth(true);
		}

		// A one-element array, because the local class can only capture final variables but has to
		// write this flag.
		final boolean[] done = new boolean[1];

		final class HandshakeListener
			implements HandshakeCompletedListener
		{
			public void handshakeCompleted(HandshakeCompletedEvent event)
			{
				// Locks the listener itself, the same monitor the waiting thread holds, so the
				// flag and notify cannot slip between that thread's check and its wait().
				synchronized (this)
				{
					done[0] = true;
					notify();
				}
			}
		}

		HandshakeListener listener = new HandshakeListener();
		try
		{
			sslSocket.addHandshakeCompletedListener(listener);

			try
			{
				sslSocket.startHandshake();
			}
			// Simply return (and don't throw an exception).
			catch (SocketException aargh)
			{
				// A socket error during the handshake drops the connection silently: the handler
				// is never called and no exception reaches the accept task.
				return;
			}
			
			synchronized (listener)
			{
				// The loop covers a handshake event that arrives before wait() begins and spurious
				// wakeups; interrupts are ignored and the wait resumes.
				while (!done[0])
				{
					try
					{
						listener.wait();
					}
					catch (InterruptedException ignored)
					{
					}
				}
			}
		}
		finally
		{
			((SSLSocket)socket).removeHandshakeCompletedListener(listener);
		}
		// Reached only after the handshake event, so the handler always receives a negotiated
		// socket.
		super.connectionEstablished(socket);
	}

	public boolean isSecure()
	{
		return true;
	}
}
