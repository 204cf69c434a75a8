package com.obnefen.eas.api.serverbus;

public interface DomainGroup {
	public java.lang.Object _getMembers();
	public void init();
}
