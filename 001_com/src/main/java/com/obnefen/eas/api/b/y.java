package com.obnefen.eas.api.b;

public interface y {

	public String getHostName();

	public int getPort();

	public t getServerInfo();

	public boolean isConnected();

	public boolean isLocal();

	public boolean isSecure();
}
