package com.obnefen.eas.api.metamodel.a;

public class MessageListenerImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.MessageListener {
	protected java.lang.Class activationSpecType;
	protected java.lang.Class messageListenerType;

	public void accept(com.obnefen.eas.api.metamodel.MetaModelVisitor visitor) {
		visitor.visit(this);
	}
	public java.lang.Class getActivationSpecType() {
		return activationSpecType;
	}
	public java.lang.Class getMessageListenerType() {
		return messageListenerType;
	}
	public void setActivationSpecType(java.lang.Class value) {
		this.activationSpecType = value;
	}
	public void setMessageListenerType(java.lang.Class value) {
		this.messageListenerType = value;
	}
}
