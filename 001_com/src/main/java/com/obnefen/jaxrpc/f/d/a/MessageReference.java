package com.obnefen.jaxrpc.f.d.a;

import com.obnefen.jaxrpc.f.c_2;
import com.obnefen.jaxrpc.f.d_2;

/**
 * Common part of an operation's input, output and fault: a name and a reference to a message.
 */
public abstract class MessageReference extends d_2 {

	protected String name;

	protected com.obnefen.jaxrpc.f.d.v messageReference;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setMessageReference(com.obnefen.jaxrpc.f.d.v messageReference) {
		this.messageReference = messageReference;
		addModelElement(messageReference);
	}

	public com.obnefen.jaxrpc.f.d.v getMessageReference() {
		return messageReference;
	}

	/**
	 * Resolves the reference in the definition found up the owner chain, or returns null when
	 * this element is not in a definition or has no reference.
	 */
	protected com.obnefen.jaxrpc.f.d.n resolveMessage() {
		if (messageReference == null)
			return null;
		c_2 owner = getOwner();
		while (owner != null && !(owner instanceof com.obnefen.jaxrpc.f.d.a_2))
			owner = owner.getOwner();
		if (owner == null)
			return null;
		return ((com.obnefen.jaxrpc.f.d.a_2) owner).findMessage(messageReference.getQName());
	}
}
