package com.obnefen.eas.api.k;

public interface b {
	public static final java.lang.Object v = null;
	public void connectionEstablished(java.net.Socket socket, com.obnefen.eas.tcp.Endpoint endpoint);
}
