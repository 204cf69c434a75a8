package com.obnefen.eas.api.serverbus;

public interface ServerBusService {

	public String getServerName();
}
