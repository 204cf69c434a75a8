package com.obnefen.eas.api.c;

public interface b {
	public java.lang.Object port();
}
