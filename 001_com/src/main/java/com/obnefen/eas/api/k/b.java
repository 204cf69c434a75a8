package com.obnefen.eas.api.k;

public interface b {
	public void connectionEstablished(java.net.Socket socket, com.obnefen.eas.api.k.a a);
}
