package com.obnefen.eas.api.serverbus;

public interface DomainGroup {
	public static final java.lang.Object myInfo = null;
	public java.lang.Object _getMembers();
	public void init();
}
