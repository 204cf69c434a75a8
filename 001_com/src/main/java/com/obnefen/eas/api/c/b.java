package com.obnefen.eas.api.c;

public interface b {
	public int port();
}
