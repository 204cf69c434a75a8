package com.obnefen.eas.api.metamodel.a;

public class MessageListenerImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.MessageListener {
}
