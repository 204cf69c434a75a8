package com.obnefen.eas.api.b;

/**
 * A client connection to a server profile, as call routers see it.
 */
public interface y {

	public String getHostName();

	public int getPort();

	public t getServerInfo();

	public boolean isConnected();

	public boolean isLocal();

	public boolean isSecure();
}
