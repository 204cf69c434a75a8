package com.obnefen.eas.api.i;

public interface a {
	public static final java.lang.Object XA_OK = null;
}
