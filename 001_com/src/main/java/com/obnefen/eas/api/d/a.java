package com.obnefen.eas.api.d;

public interface a {
	public java.lang.Object domain();
	public boolean mode();
}
