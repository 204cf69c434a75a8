package com.obnefen.eas.api.c;

/**
 * Policy giving the port number an acceptor listens on.
 */
public interface b extends org.omg.CORBA.Policy {

	public int port();
}
