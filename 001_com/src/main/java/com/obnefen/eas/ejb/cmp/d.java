package com.obnefen.eas.ejb.cmp;

/**
 * Implements one abstract accessor or select method of a CMP bean class. The generated stub class
 * routes each such method through CMPState.invoke to its handler.
 */
public abstract class d {

	/**
	 * The abstract bean method this handler implements.
	 */
	protected final com.obnefen.util.b.a method;

	public d(com.obnefen.util.b.a method) {
		this.method = method;
	}

	public com.obnefen.util.b.a getMethod() {
		return method;
	}

	/**
	 * Runs the method for the bean instance whose CMP state is state.
	 */
	public abstract Object invoke(Object instance, CMPState state, Object[] args) throws Exception;
}
