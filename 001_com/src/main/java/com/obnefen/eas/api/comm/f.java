package com.obnefen.eas.api.comm;

public interface f {

	public static b currentInvocationBlock() {
		return null;
	}
}
