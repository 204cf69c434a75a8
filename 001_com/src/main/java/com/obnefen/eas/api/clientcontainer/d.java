package com.obnefen.eas.api.clientcontainer;

public class d {
	public d(boolean flag, java.lang.String name, java.lang.String name2) {
	}
	public java.lang.Object getBody() {
		return null;
	}
	public java.lang.String[] getReceivers() {
		return null;
	}
	public java.lang.Object getSubject() {
		return null;
	}
	public boolean isBroadcastMessage() {
		return false;
	}
	public boolean isClientReceiver(java.lang.String name) {
		return false;
	}
	public boolean isSystemMessage() {
		return false;
	}
}
