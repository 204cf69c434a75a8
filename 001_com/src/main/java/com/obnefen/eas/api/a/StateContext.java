package com.obnefen.eas.api.a;

public interface StateContext {
	public static java.lang.Object getState() {
		return null;
	}
	public static void popState() {
		
	}
	public static void pushState(com.obnefen.eas.api.a.ManagementState managementState) {
		
	}
}
