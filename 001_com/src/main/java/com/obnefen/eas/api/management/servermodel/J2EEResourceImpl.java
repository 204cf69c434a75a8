package com.obnefen.eas.api.management.servermodel;

public class J2EEResourceImpl {
	public J2EEResourceImpl(javax.management.MBeanServer mBeanServer, javax.management.ObjectName objectName) {
	}
	public void unregister() {
		
	}
}
