/*
 * Pairs a listener type with an activation spec type as Class objects, with no check that they
 * belong together. Visiting reaches only this element.
 */
package com.obnefen.eas.api.metamodel.a;

import com.obnefen.eas.api.metamodel.MessageListener;
import com.obnefen.eas.api.metamodel.MetaModelVisitor;

/**
 * Default implementation of MessageListener.
 */
public class MessageListenerImpl extends a implements MessageListener {
	protected Class activationSpecType;
	protected Class messageListenerType;

	public void accept(MetaModelVisitor visitor) {
		visitor.visit(this);
	}

	public Class getActivationSpecType() {
		return activationSpecType;
	}

	public Class getMessageListenerType() {
		return messageListenerType;
	}

	public void setActivationSpecType(Class activationSpecType) {
		this.activationSpecType = activationSpecType;
	}

	public void setMessageListenerType(Class messageListenerType) {
		this.messageListenerType = messageListenerType;
	}
}
