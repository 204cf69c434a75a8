package com.obnefen.eas.api.k;

import java.net.InetAddress;

/**
 * A TCP endpoint: an address and port the server accepts connections on,
 * which it hands to its handler.
 */
public interface a {

	public InetAddress getLocalAddress();

	public int getPort();

	public boolean isSecure();

	/**
	 * Whether the endpoint only serves the local host.
	 */
	public boolean isLocal();

	public void setBacklog(int backlog);

	public int getBacklog();

	public void setHandler(b handler);

	public b getHandler();
}
