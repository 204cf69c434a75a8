package com.obnefen.eas.api.comm;

public class InvocationBlock {
	public static final java.lang.Object currentInvocationBlock = null;
}
