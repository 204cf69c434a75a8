package com.obnefen.eas.api.management.servermodel;

public class WebModuleImpl {
	public WebModuleImpl(java.lang.Object value, javax.management.ObjectName objectName) {
	}
}
