package com.obnefen.eas.api.container;

public interface OrbService {

	public org.omg.CORBA.ORB getOrb();

	public org.omg.PortableServer.POA getRootPoa();
}
