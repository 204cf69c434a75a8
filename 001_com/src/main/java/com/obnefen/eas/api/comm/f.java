package com.obnefen.eas.api.comm;

public interface f {
	public static com.obnefen.eas.api.comm.b currentInvocationBlock() {
		return null;
	}
}
