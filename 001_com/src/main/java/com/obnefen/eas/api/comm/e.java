package com.obnefen.eas.api.comm;

/**
 * Thrown before an invocation when the call has to go to another object.
 */
public class e extends Exception {

	/**
	 * The object the caller is to send the call to.
	 */
	public org.omg.CORBA.Object redirectTo;

	public e(org.omg.CORBA.Object redirectTo) {
		this.redirectTo = redirectTo;
	}
}
