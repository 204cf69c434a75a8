package com.obnefen.eas.api.management.servermodel;

public class ObnefenNotification {
	public ObnefenNotification(java.lang.String name, javax.management.ObjectName objectName, int value, java.lang.String name2) {
	}
	public void setUserData(java.lang.Object value) {
		
	}
}
