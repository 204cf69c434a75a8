package com.obnefen.eas.api.comm;

/**
 * Access to the invocation running on the current thread.
 */
public class f {

	/**
	 * The invocation block the current thread runs in, or null outside of an invocation.
	 */
	public static b currentInvocationBlock() {
		return (b) b.currentInvocationBlock.get();
	}
}
