package com.obnefen.eas.api.b;

public interface x {

	public t getServerInfo();
}
