package com.obnefen.eas.api.metamodel.a;

public class MessageDestinationImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.MessageDestination {
}
