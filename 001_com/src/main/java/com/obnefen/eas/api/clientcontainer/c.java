package com.obnefen.eas.api.clientcontainer;

public interface c {
	public com.obnefen.eas.api.clientcontainer.d[] checkForNewMessages(java.lang.String name, boolean flag);
	public void disconnectClient(java.lang.String name);
}
