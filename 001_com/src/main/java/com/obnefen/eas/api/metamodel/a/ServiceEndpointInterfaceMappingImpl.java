package com.obnefen.eas.api.metamodel.a;

public class ServiceEndpointInterfaceMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.ServiceEndpointInterfaceMapping {
}
