package com.obnefen.jaxrpc.f.d.a;

/**
 * The output of a binding operation.
 */
public class BindingOutput extends BindingMessage implements com.obnefen.jaxrpc.f.d.r {

	public BindingOutput() {
	}
}
