package com.obnefen.eas.api.metamodel.a;

public class ServiceEndpointMethodMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ServiceEndpointMethodMapping {
}
