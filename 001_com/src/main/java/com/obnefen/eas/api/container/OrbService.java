package com.obnefen.eas.api.container;

/**
 * Gives the kernlets the ORB of the server and its root POA.
 */
public interface OrbService {

	public org.omg.CORBA.ORB getOrb();

	public org.omg.PortableServer.POA getRootPoa();
}
