package com.obnefen.eas.api.d;

/**
 * The CSIv2 authentication policy of a POA: whether callers must
 * authenticate, and in which security domain.
 */
public interface a extends org.omg.CORBA.Policy {

	public org.omg.Security.RequiresSupports mode();

	public String domain();
}
