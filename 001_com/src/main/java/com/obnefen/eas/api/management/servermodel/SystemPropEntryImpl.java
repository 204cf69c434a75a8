package com.obnefen.eas.api.management.servermodel;

public class SystemPropEntryImpl {
	public void setKey(java.lang.String name) {
		
	}
	public void setKeyToolTip(java.lang.String name) {
		
	}
	public void setValue(java.lang.String name) {
		
	}
	public void setValueToolTip(java.lang.String name) {
		
	}
}
