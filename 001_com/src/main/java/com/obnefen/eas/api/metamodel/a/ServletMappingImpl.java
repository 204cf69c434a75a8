package com.obnefen.eas.api.metamodel.a;

public class ServletMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ServletMapping {
}
