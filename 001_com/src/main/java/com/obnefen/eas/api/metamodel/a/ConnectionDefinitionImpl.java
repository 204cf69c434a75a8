package com.obnefen.eas.api.metamodel.a;

public class ConnectionDefinitionImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ConnectionDefinition {
}
