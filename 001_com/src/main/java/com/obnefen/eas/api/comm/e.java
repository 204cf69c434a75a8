package com.obnefen.eas.api.comm;

public interface e {
	public void printStackTrace();
}
