package com.obnefen.eas.api.metamodel.a;

public class EventDefinitionImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.EventDefinition {
}
