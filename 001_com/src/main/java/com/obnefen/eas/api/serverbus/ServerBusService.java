package com.obnefen.eas.api.serverbus;

public interface ServerBusService {
	public java.lang.Object getClass();
	public java.lang.String getServerName();
}
