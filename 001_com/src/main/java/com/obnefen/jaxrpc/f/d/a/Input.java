package com.obnefen.jaxrpc.f.d.a;

/**
 * The input of a port type operation.
 */
public class Input extends MessageReference implements com.obnefen.jaxrpc.f.d.m {

	public Input() {
	}

	public com.obnefen.jaxrpc.f.d.n getInputMessage() {
		return resolveMessage();
	}
}
