package com.obnefen.eas.api.serverbus;

public interface ServerBusService {
	public java.lang.String getServerName();
}
