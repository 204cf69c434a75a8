package com.obnefen.jaxrpc.f.d.a;

/**
 * The output of a port type operation.
 */
public class Output extends MessageReference implements com.obnefen.jaxrpc.f.d.p {

	public Output() {
	}

	public com.obnefen.jaxrpc.f.d.n getOutputMessage() {
		return resolveMessage();
	}
}
