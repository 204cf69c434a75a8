package com.obnefen.eas.api.comm;

public interface e {
	public static final java.lang.Object redirectTo = null;
	public void printStackTrace();
}
