package com.obnefen.jaxrpc.f.d;

import com.obnefen.jaxrpc.f.c_2;

/**
 * A fault of a port type operation. Its message is given by reference.
 */
public interface y extends c_2 {

	public void setName(String name);

	public String getName();

	public void setMessageReference(v messageReference);

	public v getMessageReference();

	/**
	 * Resolves the message reference in the owning definition.
	 */
	public n getFaultMessage();
}
