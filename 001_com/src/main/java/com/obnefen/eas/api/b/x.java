package com.obnefen.eas.api.b;

public interface x {
	public com.obnefen.eas.api.b.t getServerInfo();
}
