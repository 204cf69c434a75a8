package com.obnefen.eas.api.metamodel.a;

public class WSDLMessageMappingImpl extends com.obnefen.eas.api.metamodel.a.a implements com.obnefen.eas.api.metamodel.WSDLMessageMapping {
}
