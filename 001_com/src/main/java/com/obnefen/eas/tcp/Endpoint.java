/*
 * Listens on a TCP port and passes each accepted socket to the handler set by setHandler. start()
 * marks the server socket for creation and queues an AcceptTask on threadPool; each run binds
 * lazily through reset(), accepts one connection, requeues itself and then hands the socket to
 * connectionEstablished. stop() closes and clears serverSocket, so the next task run finds no
 * socket and does not requeue, which ends the accept loop. Subclasses change the socket type by
 * overriding the createServerSocket methods.
 */
package com.obnefen.eas.tcp;

import com.obnefen.eas.api.k.a;
import com.obnefen.eas.api.k.b;
import com.obnefen.eas.util.Util;
import com.obnefen.util.h;
import com.obnefen.util.i;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;

import org.apache.log4j.Category;

class Endpoint implements a {
	static final Category log = Category.getInstance(Endpoint.class);

	InetAddress localAddress;
	int port;
	int backlog = 100;
	/**
	 * When true, the next reset() or AcceptTask run closes any existing server socket and binds a
	 * new one; cleared only after a successful bind.
	 */
	boolean resetNeeded;
	ServerSocketFactory serverSocketFactory;
	ServerSocket serverSocket;
	i threadPool;
	b handler;

	/**
	 * Map key for endpoints: a null address on either side matches any address, and non-null
	 * addresses are compared by reference, so only the port always has to agree.
	 */
	static class Key {
		InetAddress localAddress;
		int port;

		public Key(InetAddress localAddress, int port) {
			this.localAddress = localAddress;
			this.port = port;
		}

		public int hashCode() {
			if (this.localAddress == null)
				return this.port;
			return this.localAddress.hashCode() + this.port;
		}

		public boolean equals(Object object) {
			if (!(object instanceof Key))
				return false;
			Key other = (Key)object;
			if ((this.localAddress != null) && (other.localAddress != null) && (this.localAddress != other.localAddress)) {
				return false;
			}

			return this.port == other.port;
		}
	}

	Endpoint(InetAddress localAddress, int port, i threadPool)
	{
		this.localAddress = localAddress;
		this.port = port;
		this.threadPool = threadPool;
		this.serverSocketFactory = ServerSocketFactory.getDefault();
	}

	public InetAddress getLocalAddress() {
		return this.localAddress;
	}

	public int getPort() {
		// Port 0 asks the system to choose a port, so reset() is called to bind and the chosen
		// local port is reported instead of 0.
		if(port == 0) {
			reset();
			return serverSocket.getLocalPort();
		} else {
			return this.port;
		}
	}

	public void setBacklog(int backlog) {
		this.backlog = backlog;
	}

	public int getBacklog() {
		return this.backlog;
	}

	public boolean isSecure() {
		return false;
	}

	public boolean isLocal() {
		return true;
	}

	/**
	 * Synchronized so that getPort() and the accept task cannot bind twice at once; bind failures
	 * are only logged, resetNeeded stays true, and a later call tries again.
	 */
	private synchronized void reset() {
		if (!resetNeeded) {
			return;
		}

		if (serverSocket != null) {
			try {
				this.serverSocket.close();
			} catch (IOException bite) {
				log.error("cannot close server socket", bite);
			}
		}
		try {
			if (log.isDebugEnabled()) log.debug("Creating ServerSocket on port " + port + ", backlog: " + backlog + ", local address: " + (this.localAddress != null ? this.localAddress.toString() : "*"));

			String localHost;
			// The bind address comes from Util, not from the localAddress field: all interfaces
			// when acceptOnAnyInterface() holds, otherwise the resolved Util.getLocalHost() name.
			if(Util.acceptOnAnyInterface()) {
				localHost = null;					
			} else {
				localHost = Util.getLocalHost();				
			}
			
			if(localHost != null) {
				InetAddress localAddress = java.net.InetAddress.getByName(localHost);
				this.serverSocket = createServerSocket(port, backlog, localAddress);
			} else {
				this.serverSocket = createServerSocket(port, backlog);
			}
			this.resetNeeded = false;
		} catch (BindException bite) {
			log.error("Could not bind to port "+ port+" - it may be in use: " + bite.getMessage(), bite);
		} catch (IOException bite) {
			log.error("Could not bind to port "+ port+" - it may be in use: " + bite.getMessage(), bite);
		}
	}

	protected ServerSocket createServerSocket(int port, int backlog) throws IOException
	{
		return serverSocketFactory.createServerSocket(port, backlog);
	}

	protected ServerSocket createServerSocket(int port, int backlog, InetAddress localAddress) throws IOException
	{
		// A null address falls back to binding on all interfaces.
		if (localAddress == null) {
			return serverSocketFactory.createServerSocket(port, backlog);
		}
		return serverSocketFactory.createServerSocket(port, backlog, localAddress);
	}

	void start()
	{
		if (log.isDebugEnabled()) log.debug("Starting endpoint " + this);

		// Set before queuing the task so that its first run creates the server socket.
		this.resetNeeded = true;

		// Accepts one connection, then reschedules itself on the thread pool
		final class AcceptTask
			implements h
		{
			public void execute()
			{
				Socket socket = null;

				if (Endpoint.this.resetNeeded) {
					Endpoint.this.reset();
				}
				if (Endpoint.this.serverSocket == null) {
					return;
				}

				try
				{
					if (Endpoint.log.isDebugEnabled()) Endpoint.log.debug("Accepting on endpoint " + Endpoint.this);

					socket = Endpoint.this.serverSocket.accept();
					if (Endpoint.log.isDebugEnabled()) Endpoint.log.debug("Connect on endpoint " + Endpoint.this);
				}
				catch (Exception bite)
				{
					if (socket != null) {
						try
						{
							socket.close();
						}
						catch (IOException eaaargh)
						{
							Endpoint.log.error("Handling socket exception", eaaargh);
						}
					}
				}
				finally
				{
					// Requeued in finally, before the socket is handled, so the next accept runs
					// alongside this connection's handling and still follows a failed accept.
					Endpoint.this.threadPool.executeLater(this);
				}

				if (socket != null) {
					try
					{
						Endpoint.this.connectionEstablished(socket);
					}
					catch (Throwable t)
					{
						// Handler failures are logged and swallowed; the task has already been
						// requeued, so accepting goes on.
						Endpoint.log.error("execute", t);
					}
				}
			}
		}

		this.threadPool.executeLater(new AcceptTask());
	}

	void connectionEstablished(Socket socket)
		throws IOException
	{
		this.handler.connectionEstablished(socket, this);
	}

	void stop() {
		if (this.serverSocket != null) {
			try {
				this.serverSocket.close();
			} catch (IOException bite) {
				log.error("Closing server socket", bite);
			}
		}
		// Cleared so a pending AcceptTask returns instead of accepting; a task blocked in accept()
		// fails on the close, requeues once, then stops.
		this.serverSocket = null;
	}

	public void setHandler(b handler) {
		this.handler = handler;
	}

	public b getHandler() {
		return this.handler;
	}

	public String toString()
	{
		if (localAddress == null) {
			// With no address the result is the class name followed by "*:" and the port, e.g.
			// "...Endpoint*:8080".
			return (getClass().getName()) + (this.localAddress == null ? "*" : this.localAddress.toString()) + ":" + this.port;		
		}
		return (getClass().getName()) + ":" + this.localAddress + ":" + this.port;
	}
}
