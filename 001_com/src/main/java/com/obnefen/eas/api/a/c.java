package com.obnefen.eas.api.a;

public interface c {
	public static java.lang.Object getDefaultOrb() {
		return null;
	}
	public static java.lang.String getState() {
		return null;
	}
	public static void popState() {
		
	}
	public static void pushState(com.obnefen.eas.api.a.b b) {
		
	}
	public static void setDefaultOrb(org.omg.CORBA.ORB oRB) {
		
	}
}
