package com.obnefen.eas.api.k;

import java.net.Socket;

/**
 * Takes over the connections an endpoint accepts.
 */
public interface b {

	public void connectionEstablished(Socket socket, a endpoint);
}
