package com.obnefen.jaxrpc.f.d.a;

/**
 * A fault of a port type operation.
 */
public class Fault extends MessageReference implements com.obnefen.jaxrpc.f.d.y {

	public Fault() {
	}

	public com.obnefen.jaxrpc.f.d.n getFaultMessage() {
		return resolveMessage();
	}
}
