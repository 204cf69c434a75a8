package com.obnefen.jaxrpc.f.d.a;

/**
 * The input of a binding operation.
 */
public class BindingInput extends BindingMessage implements com.obnefen.jaxrpc.f.d.i {

	public BindingInput() {
	}
}
