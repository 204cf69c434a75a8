package com.obnefen.eas.api.management.servermodel;

public class J2EEApplicationImpl {
	public J2EEApplicationImpl(java.lang.Object value, javax.management.ObjectName objectName) {
	}
	public void unregister() {
		
	}
}
