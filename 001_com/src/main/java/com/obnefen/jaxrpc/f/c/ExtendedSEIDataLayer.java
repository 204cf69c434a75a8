package com.obnefen.jaxrpc.f.c;

/**
 * SEI data layer with the port's location, style, transport and name.
 */
public interface ExtendedSEIDataLayer extends n {	
	/**
	 * Reached through getExtendedSEIDataLayer, which looks up by Java interface name, not port
	 * type QName.
	 */
	public abstract String getLocation();
	public abstract String getStyle();
	public abstract String getTransport();
	public abstract String getPortName();	
}
